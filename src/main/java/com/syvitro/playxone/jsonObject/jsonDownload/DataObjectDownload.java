/*
 * Song details in a download response, read by Gson. Unlike the search song model, it keeps
 * fileDownload, isDuet and singers, and adds a nested StyleObject. Getters return the parsed
 * values without change.
 */
package com.syvitro.playxone.jsonObject.jsonDownload;

import com.google.gson.annotations.SerializedName;
import com.syvitro.playxone.jsonObject.SingersObject;

import java.util.ArrayList;

public class DataObjectDownload {
    @SerializedName("fileDownload")
    private String fileDownload;
    @SerializedName("isDuet")
    private boolean isDuet;
    /**
     * updateAt and downloadEndpoint are transient, so Gson's default settings skip them and their
     * getters return null.
     */
    @SerializedName("updateAt")
    private transient String updateAt;
    @SerializedName("nameOfSearch")
    private String nameOfSearch;
    @SerializedName("fullName")
    private String fullName;
    @SerializedName("isActive")
    private boolean isActive;
    @SerializedName("singerName")
    private String singerName;
    @SerializedName("downloadEndpoint")
    private transient String downloadEndpoint;
    @SerializedName("path")
    private String path;
    /**
     * Uses the same SingersObject as the search model, so its transient updateAt is null here too.
     */
    @SerializedName("singers")
    private ArrayList<SingersObject> singers;
    /**
     * A String here, while SongsObject and DataObjectNewSong hold styleId as an int. A JSON number
     * still parses into this string field.
     */
    @SerializedName("styleId")
    private String styleId;
    @SerializedName("singerId")
    private String singerId;
    @SerializedName("id")
    private String id;
    @SerializedName("bonusData")
    private String bonusData;
    @SerializedName("shortName")
    private String shortName;
    /**
     * isError, isDuet and isActive default to false when their keys are absent.
     */
    @SerializedName("isError")
    private boolean isError;
    @SerializedName("md5")
    private String md5;
    @SerializedName("musician")
    private String musician;
    /**
     * A nested object; if the key is missing or null, getStyle returns null.
     */
    @SerializedName("style")
    private StyleObject style;

    public ArrayList<SingersObject> getSingers() {
        return singers;
    }

    public String getFileDownload() {
        return fileDownload;
    }

    public boolean isDuet() {
        return isDuet;
    }

    public String getFullName() {
        return fullName;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getPath() {
        return path;
    }

    public String getSingerId() {
        return singerId;
    }

    public String getDownloadEndpoint() {
        return downloadEndpoint;
    }

    public String getNameOfSearch() {
        return nameOfSearch;
    }

    public boolean isError() {
        return isError;
    }

    public String getStyleId() {
        return styleId;
    }

    public String getBonusData() {
        return bonusData;
    }

    public StyleObject getStyle() {
        return style;
    }

    public String getId() {
        return id;
    }

    public String getShortName() {
        return shortName;
    }

    public String getMusician() {
        return musician;
    }

    public String getMd5() {
        return md5;
    }
}
