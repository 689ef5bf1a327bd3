/*
 * Gson-mapped top-level settings that group nested sections for youtube, kai, soundcloud, ads,
 * download, interval and device, and that build signed stream links. type, downloadServerReady,
 * allowFreeDownload and downloadStream carry no annotation, so Gson fills them from keys with
 * their own field names when present; otherwise the initial values here remain. getHttpLink
 * combines http_stream, httpToken and type, and signs only when type parses to 1.
 */
package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.Base64;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

public class SettingObjectV2 {
    /**
     * Stored as a String and parsed by getHttpLink. The default "2" yields no link, and a
     * non-numeric value makes parseInt throw, which the catch turns into a null result.
     */
    private String type = "2";
    private boolean downloadServerReady = true;
    private boolean allowFreeDownload =true;
    /**
     * Default download base, kept unless the JSON carries a "downloadStream" key or the setter
     * replaces it. Within this class only its getter reads it.
     */
    private String downloadStream = "http://stream.vendor.example/h264_videos/";

    public String getDownloadStream() {
        return downloadStream;
    }

    public void setDownloadStream(String downloadStream) {
        this.downloadStream = downloadStream;
    }

    @SerializedName("http_stream")
    private String http_stream;

    @SerializedName("httpToken")
    private String httpToken;

    @SerializedName("youtube")
    Youtube youtube;
    @SerializedName("kai")
    KaiObject kai;
    @SerializedName("soundcloud")
    SettingSoundCloud soundCloudSettings;
    @SerializedName("ads")
    SettingAdsObject settingAdsObject;

    @SerializedName("download")
    SettingDownload settingDownload;

    @SerializedName("interval")
    SettingInterval settingInterval;

    @SerializedName("device")
    SettingDevice settingDevice;

    public KaiObject getKaiObject() {
        return kai;
    }

    public String getHttp_stream() {
        return http_stream;
    }

    public void setHttp_stream(String http_stream) {
        this.http_stream = http_stream;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setKaiObject(KaiObject kai) {
        this.kai = kai;
    }

    public Youtube getYoutube() {
        return youtube;
    }

    public void setYoutube(Youtube youtube) {
        this.youtube = youtube;
    }

    public SettingSoundCloud getSoundCloudSettings() {
        return soundCloudSettings;
    }

    public void setSoundCloudSettings(SettingSoundCloud soundCloudSettings) {
        this.soundCloudSettings = soundCloudSettings;
    }

    public SettingAdsObject getSettingAdsObject() {
        return settingAdsObject;
    }

    public void setSettingAdsObject(SettingAdsObject settingAdsObject) {
        this.settingAdsObject = settingAdsObject;
    }

    public SettingDownload getSettingDownload() {
        return settingDownload;
    }

    public void setSettingDownload(SettingDownload settingDownload) {
        this.settingDownload = settingDownload;
    }

    public SettingInterval getSettingInterval() {
        return settingInterval;
    }

    public void setSettingInterval(SettingInterval settingInterval) {
        this.settingInterval = settingInterval;
    }

    public SettingDevice getSettingDevice() {
        return settingDevice;
    }

    public void setSettingDevice(SettingDevice settingDevice) {
        this.settingDevice = settingDevice;
    }

    /**
     * Uses the same signing scheme as ServerSettingObject.getHttpLink: an expiry two hours after
     * now in Unix seconds, MD5 over httpToken + "/" + uri + expiry, and URL-safe unpadded Base64.
     * Returns null when uri, http_stream or httpToken is empty, when type is not 1, or on any
     * exception.
     */
    public String getHttpLink(final String uri) {
        DBLog.d("getHttpLink","==========>uri="+uri);
        try {
            if (!StringUtils.isEmptyString(uri)) {
                if (!StringUtils.isEmptyString(http_stream) && !StringUtils.isEmptyString(httpToken)&& Integer.parseInt(type) ==1) {
                    // Example: with now at 1,000,000 s, e = 1,000,000 + 2 × 3,600 = 1,007,200, and
                    // the link ends with "?s=<sig>&e=1007200".
                    long e = System.currentTimeMillis() / 1000 + 60 * 60 * 2;
                    byte[] md5 = ApplicationUtils.getPHPMD5HashInByte(httpToken + "/" + uri + String.valueOf(e));
                    // Padding is removed and '+' and '/' are swapped for '-' and '_', so the
                    // signature can go straight into the query string.
                    String s = Base64.encode(md5).replace("=", "").replace("+", "-").replace("/", "_");
                    String link=http_stream + "/" + uri + "?s=" + s + "&e=" + String.valueOf(e);
                    DBLog.d("getHttpLink","=========>link="+link);
                    return link;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isDownloadServerReady() {
        return downloadServerReady;
    }

    public void setDownloadServerReady(boolean downloadServerReady) {
        this.downloadServerReady = downloadServerReady;
    }

    public boolean isAllowFreeDownload() {
        return allowFreeDownload;
    }

    public void setAllowFreeDownload(boolean allowFreeDownload) {
        this.allowFreeDownload = allowFreeDownload;
    }
}
