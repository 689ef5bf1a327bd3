/*
 * Gson model of an online song search. The JSON key "result" maps to the song list and "error"
 * maps to the error text.
 */
package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchSongOnline {
    @SerializedName("result")
    List<SongOnline> lstSong;
    @SerializedName("error")
    String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public List<SongOnline> getLstSong() {
        return lstSong;
    }

    public void setLstSong(List<SongOnline> lstSong) {
        this.lstSong = lstSong;
    }
}
