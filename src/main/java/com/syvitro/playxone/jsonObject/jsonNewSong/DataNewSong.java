/*
 * New-song response: a status string and the data array. Gson parses the array straight into
 * SongObject items, not DataObjectNewSong.
 */
package com.syvitro.playxone.jsonObject.jsonNewSong;

import com.google.gson.annotations.SerializedName;
import com.syvitro.playxone.object.SongObject;

import java.util.ArrayList;

public class DataNewSong {
    @SerializedName("status")
    private String status;
    @SerializedName("data")
    private ArrayList<SongObject> data;

    public ArrayList<SongObject> getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }
}
