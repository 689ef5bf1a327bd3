/*
 * Singer record inside a new-song response, read by Gson and exposed through plain getters.
 */
package com.syvitro.playxone.jsonObject.jsonNewSong;

import com.google.gson.annotations.SerializedName;

public class SingersNewSong {

    @SerializedName("image")
    private String image;
    /**
     * updateAt, createAt, updateBy, nameOfSearch, createBy and piority are transient. Under Gson's
     * default exclusions their getters return null, or 0 for getPiority, whatever the JSON holds.
     */
    @SerializedName("updateAt")
    private transient String updateAt;
    @SerializedName("createAt")
    private transient String createAt;
    @SerializedName("updateBy")
    private transient String updateBy;
    @SerializedName("nameOfSearch")
    private transient String nameOfSearch;
    @SerializedName("description")
    private String description;
    @SerializedName("fullName")
    private String fullName;
    @SerializedName("createBy")
    private transient String createBy;
    @SerializedName("piority")
    private transient int piority;
    /**
     * An int here, unlike the string id in SingersObject, so a JSON id that is not a number makes
     * Gson parsing fail.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("shortName")
    private String shortName;
    /**
     * A missing isActive key reads as false, and a missing id reads as 0.
     */
    @SerializedName("isActive")
    private boolean isActive;

    public String getImage() {
        return image;
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getNameOfSearch() {
        return nameOfSearch;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public String getDescription() {
        return description;
    }

    public String getFullName() {
        return fullName;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public int getPiority() {
        return piority;
    }

    public int getId() {
        return id;
    }

    public String getShortName() {
        return shortName;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getCreateAt() {
        return createAt;
    }
}
