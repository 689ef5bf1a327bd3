package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

/**
 * Gson payload holding a CDN link for a song file or image.
 */
public class DropboxCDN {
    /**
     * Null when the answer has no link field.
     */
    @SerializedName("link")
    private String link;

    public String getLink() {
        return link;
    }
}
