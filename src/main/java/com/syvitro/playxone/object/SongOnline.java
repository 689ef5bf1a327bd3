package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

/**
 * One item of the online song search ("result" of SearchSongOnline). Fields stay null when
 * absent.
 */
public class SongOnline {
    @SerializedName("path")
    private String path;
    @SerializedName("singer")
    private String singer;
    /**
     * Kept as text; Gson fills it from the JSON value of "songid".
     */
    @SerializedName("songid")
    private String songid;
    @SerializedName("song")
    private String song;
    @SerializedName("image")
    private String image;

    /**
     * Every getter may return null, since only Gson fills these fields.
     */
    public String getPath() {
        return path;
    }

    public String getSinger() {
        return singer;
    }

    public String getSongid() {
        return songid;
    }

    public String getSong() {
        return song;
    }

    public String getImage() {
        return image;
    }
}
