/*
 * Gson model for the data block of an update response: download link, version name and code,
 * message, a free-download flag and an upnext number.
 */
package com.syvitro.playxone.jsonObject.jsonUpdateObject;

import com.google.gson.annotations.SerializedName;

public class DataUpdateObject {
    /**
     * Gson's default settings skip transient fields, so lastUpdate and createAt stay null after
     * parsing unless the Gson instance is configured to include them.
     */
    @SerializedName("lastUpdate")
    private transient String lastUpdate;

    @SerializedName("link")
    private String link;

    @SerializedName("allowFreeDonwload")
    private boolean allowFreeDonwload;

    @SerializedName("upnext")
    private int upnext;

    @SerializedName("versionName")
    private String versionName;

    @SerializedName("message")
    private String message;

    @SerializedName("versionCode")
    private String versionCode;

    @SerializedName("createAt")
    private transient String createAt;

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getLink() {
        return link;
    }

    public boolean isAllowFreeDonwload() {
        return allowFreeDonwload;
    }

    public int getUpnext() {
        return upnext;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getMessage() {
        return message;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getCreateAt() {
        return createAt;
    }
}
