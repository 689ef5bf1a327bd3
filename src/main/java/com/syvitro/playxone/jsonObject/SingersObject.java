/*
 * Singer record that Gson reads from the singers array of a search response. Each getter returns
 * the stored value or reference unchanged.
 */
package com.syvitro.playxone.jsonObject;

import com.google.gson.annotations.SerializedName;

public class SingersObject {

    @SerializedName("image")
    private String image;
    /**
     * Transient, so Gson's default settings skip it and getUpdateAt returns null for parsed
     * objects.
     */
    @SerializedName("updateAt")
    private transient String updateAt;
    @SerializedName("nameOfSearch")
    private String nameOfSearch;
    @SerializedName("description")
    private String description;
    @SerializedName("fullName")
    private String fullName;
    /**
     * When absent from the JSON, piority and isActive keep the primitive defaults 0 and false
     * rather than null.
     */
    @SerializedName("piority")
    private int piority;
    @SerializedName("id")
    private String id;
    @SerializedName("shortName")
    private String shortName;
    @SerializedName("isActive")
    private boolean isActive;
    /**
     * getStyle returns this array itself, so changes made by a caller show up in this object.
     */
    @SerializedName("style")
    private String[] style;
    @SerializedName("bonusData")
    private String bonusData;

    public String getImage() {
        return image;
    }

    public String getNameOfSearch() {
        return nameOfSearch;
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

    public String getBonusData() {
        return bonusData;
    }

    public String getId() {
        return id;
    }

    public String getShortName() {
        return shortName;
    }

    public boolean isActive() {
        return isActive;
    }

    public String[] getStyle() {
        return style;
    }
}
