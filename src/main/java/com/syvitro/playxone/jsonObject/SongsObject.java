/*
 * Song record in a search response, filled by Gson from the JSON keys named in each annotation.
 * Every getter returns its stored field as is.
 */
package com.syvitro.playxone.jsonObject;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model phần Song trong Search
 */
public class SongsObject {
    /**
     * fileDownload, isDuet, singers and styleId are transient. Under Gson's default exclusions
     * they are never read, so their getters return null, false, null and 0 whatever the JSON
     * holds.
     */
    @SerializedName("fileDownload")
    private transient String fileDownload;
    @SerializedName("isDuet")
    private transient boolean isDuet;
    @SerializedName("nameOfSearch")
    private String nameOfSearch;
    @SerializedName("fullName")
    private String fullName;
    @SerializedName("isActive")
    private boolean isActive;
    @SerializedName("singerName")
    private String singerName;
    /**
     * Stored unchanged from the JSON. DataObjectNewSong has the same fields but decodes and
     * upper-cases some of them in its getters.
     */
    @SerializedName("path")
    private String path;
    @SerializedName("singers")
    private transient ArrayList<SingersObject> singers;
    @SerializedName("styleId")
    private transient int styleId;
    @SerializedName("singerId")
    private String singerId;
    @SerializedName("id")
    private String id;
    @SerializedName("bonusData")
    private String bonusData;
    @SerializedName("shortName")
    private String shortName;
    /**
     * A missing isError or isActive key reads as false.
     */
    @SerializedName("isError")
    private boolean isError;
    @SerializedName("musician")
    private String musician;
    /**
     * Kept as the raw JSON string; nothing here checks or computes it.
     */
    @SerializedName("md5")
    private String md5;

    public ArrayList<SingersObject> getSingers() {
        return singers;
    }

    public String getFileDownload() {
        return fileDownload;
    }

    public boolean isDuet() {
        return isDuet;
    }

    public String getFullName() {
        return fullName;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getPath() {
        return path;
    }

    public String getSingerId() {
        return singerId;
    }

    public String getNameOfSearch() {
        return nameOfSearch;
    }

    public boolean isError() {
        return isError;
    }

    public int getStyleId() {
        return styleId;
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

    public String getMusician() {
        return musician;
    }

    public String getMd5() {
        return md5;
    }
}
