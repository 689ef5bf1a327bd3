package com.syvitro.playxone.jsonObject.jsonDownload;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a song's "style" (genre) block: its id and name, as in the style list.
 */
public class StyleObject {
    /**
     * Gson fills these fields by reflection; the class declares no accessors.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
}
