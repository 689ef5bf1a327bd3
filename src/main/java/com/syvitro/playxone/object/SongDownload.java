package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

/**
 * Gson answer of the setting server's song-download call: the real download URL. It stays null
 * when the key is absent.
 */
public class SongDownload {
    @SerializedName("url")
    private String url;

    /**
     * May be null; check it before building a request from it.
     */
    public String getUrl() {
        return url;
    }
}
