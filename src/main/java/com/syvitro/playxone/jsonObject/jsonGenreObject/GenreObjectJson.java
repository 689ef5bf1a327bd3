/*
 * Root of the genre response, holding only the data object, which is read through getData.
 */
package com.syvitro.playxone.jsonObject.jsonGenreObject;

import com.google.gson.annotations.SerializedName;

public class GenreObjectJson {
    @SerializedName("data")
    DataGenreObject data;

    public DataGenreObject getData() {
        return data;
    }
}
