/*
 * Gson-mapped download settings: "enable" as an int flag, plus the "song" and "image" strings
 * stored in downloadSong and downloadImage.
 */
package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

public class SettingDownload {
    @SerializedName("enable")
    private int enable;
    @SerializedName("song")
    private String downloadSong;
    @SerializedName("image")
    private String downloadImage;

    /**
     * Gson can build instances through this no-argument constructor, so keys missing from the JSON
     * leave enable at 0 and both strings null.
     */
    public SettingDownload() {
    }

    /**
     * Builds a value in code with all three fields set at once, without going through JSON.
     */
    public SettingDownload(int enable, String downloadSong, String downloadImage) {
        this.enable = enable;
        this.downloadSong = downloadSong;
        this.downloadImage = downloadImage;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getDownloadSong() {
        return downloadSong;
    }

    public void setDownloadSong(String downloadSong) {
        this.downloadSong = downloadSong;
    }

    public String getDownloadImage() {
        return downloadImage;
    }

    public void setDownloadImage(String downloadImage) {
        this.downloadImage = downloadImage;
    }

}
