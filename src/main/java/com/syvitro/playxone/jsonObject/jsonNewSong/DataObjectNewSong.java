/*
 * New-song record parsed by Gson whose getters reshape some fields for display. Names and bonus
 * data pass through StringUtils.urlDecodeString, and the search, short and full names are
 * upper-cased. The other getters return their fields unchanged.
 */
package com.syvitro.playxone.jsonObject.jsonNewSong;

import com.google.gson.annotations.SerializedName;
import com.syvitro.theme.utils.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

public class DataObjectNewSong {

    @SerializedName("id")
    private String id;
    @SerializedName("singerId")
    private String singerId;
    @SerializedName("singerName")
    private String singerName;
    @SerializedName("path")
    private String path;
    /**
     * singers and updateAt are transient, so under Gson's default exclusions getSingers and
     * getUpdateAt return null.
     */
    @SerializedName("singers")
    private transient ArrayList<SingersNewSong> singers;
    @SerializedName("nameOfSearch")
    private String nameOfSearch;
    @SerializedName("musician")
    private String musician;
    @SerializedName("shortName")
    private String shortName;
    @SerializedName("md5")
    private String md5;
    @SerializedName("fullName")
    private String fullName;
    @SerializedName("styleId")
    private int styleId;
    @SerializedName("bonusData")
    private String bonusData;
    @SerializedName("updateAt")
    private transient String updateAt;
    @SerializedName("isDuet")
    private boolean isDuet;
    @SerializedName("isError")
    private boolean isError;
    @SerializedName("isActive")
    private boolean isActive;
    @SerializedName("fileDownload")
    private String fileDownload;

    public ArrayList<SingersNewSong> getSingers() {
        return singers;
    }

    public String getFileDownload() {
        return fileDownload;
    }

    public boolean isDuet() {
        return isDuet;
    }

    public String getFullName() {
        // Decodes first, then upper-cases with Locale.US so the result does not depend on the
        // device locale. Under a Turkish default locale, for example, i would otherwise become a
        // dotted capital.
        return StringUtils.urlDecodeString(fullName).toUpperCase(Locale.US);
    }

    public boolean isActive() {
        return isActive;
    }

    public String getSingerName() {
        return StringUtils.urlDecodeString(singerName);
    }

    public String getPath() {
        return path;
    }

    public String getSingerId() {
        return singerId;
    }

    public String getNameOfSearch() {
        // Throws NullPointerException when nameOfSearch is null; getShortName does the same for a
        // null shortName.
        return nameOfSearch.toUpperCase(Locale.US);
    }

    public boolean isError() {
        return isError;
    }

    public int getStyleId() {
        return styleId;
    }

    public String getBonusData() {
        return StringUtils.urlDecodeString(bonusData);
    }

    public String getId() {
        // id is already a String, so this call resolves to String.valueOf(Object). A null id comes
        // back as the text "null" rather than null.
        return String.valueOf(id);
    }

    public String getShortName() {
        return shortName.toUpperCase(Locale.US);
    }

    public String getMd5() {
        return md5;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public String getMusician() {
        return musician;
    }
}
