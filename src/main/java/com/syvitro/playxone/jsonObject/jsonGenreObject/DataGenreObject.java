/*
 * Wrapper for the genre list under the list key. getList returns null when that key is absent.
 */
package com.syvitro.playxone.jsonObject.jsonGenreObject;

import com.google.gson.annotations.SerializedName;
import com.syvitro.playxone.object.GenreObject;

import java.util.ArrayList;

public class DataGenreObject {
    @SerializedName("list")
    private ArrayList<GenreObject> list;

    public ArrayList<GenreObject> getList() {
        return list;
    }
}
