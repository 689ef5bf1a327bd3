/*
 * Gson model mapping the JSON keys "cdnlink", "download" and "err". The "download" key is read
 * into a SettingDownload object. Getters and setters allow the fields to be read or replaced after
 * parsing.
 */
package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

public class PreLink {
    @SerializedName("cdnlink")
    String cdnlink;
    @SerializedName("download")
    SettingDownload settingDownload;
    @SerializedName("err")
    String err;

    public String getCdnlink() {
        return cdnlink;
    }

    public void setCdnlink(String cdnlink) {
        this.cdnlink = cdnlink;
    }

    public SettingDownload getSettingDownload() {
        return settingDownload;
    }

    public void setSettingDownload(SettingDownload settingDownload) {
        this.settingDownload = settingDownload;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }
}
