/*
 * Holds the data part of a search response: the singer and song lists that Gson parses from JSON.
 */
package com.syvitro.playxone.jsonObject;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DataObject {
    /**
     * Transient, so Gson skips it by default. pageTotal and pageIndex stay 0 unless the Gson
     * instance excludes other modifiers.
     */
    @SerializedName("pageTotal")
    private transient int pageTotal;
    @SerializedName("pageIndex")
    private transient int pageIndex;
    @SerializedName("singers")
    private ArrayList<SingersObject> singers;
    @SerializedName("songs")
    private ArrayList<SongsObject> songs;

    public ArrayList<SingersObject> getSingers() {
        return singers;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public ArrayList<SongsObject> getSongs() {
        return songs;
    }
}
