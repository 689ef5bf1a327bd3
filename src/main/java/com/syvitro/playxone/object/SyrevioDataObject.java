/*
 * Data item with an id, a type, full, short and search names, an image name, document and genre
 * ids, a duet flag, extra data, musician and style id. It also carries flags for online, delete,
 * download and loading-placeholder states, and where the item was selected from. Annotated fields
 * map to their given JSON keys, and the rest map by their own field names under Gson's default
 * naming.
 */
package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

public class SyrevioDataObject {
    @SerializedName("id")
    private String id;
    private int type;

    /**
     * Read from f or from fullName, and if both appear the one read last wins; it is always
     * written as f.
     */
    @SerializedName(value = "f", alternate = {"fullName"})
    private String fullName;
    @SerializedName("shortName")
    private String shortName;
    /**
     * The JSON key is nameOfSearch, while the field is nameForSearch.
     */
    @SerializedName("nameOfSearch")
    private String nameForSearch;
    private String nameImg;

    private String docId;
    private String genreId;
    private boolean isOnline;
    /**
     * isDuet, musician and styleId have no setter and no constructor assigns them, so they get
     * values only through deserialization.
     */
    @SerializedName("isDuet")
    private boolean isDuet;
    @SerializedName("bonusData")
    private String bonusData;

    @SerializedName("musician")
    private String musician;


    private boolean isForDelete;
    private boolean isDataInDownload;
    private boolean isLoadingObject;
    @SerializedName("styleId")
    private int styleId;

    private String selectFrom;
    private String selectFromData;

    /**
     * Builds a placeholder whose other fields stay null, 0 or false, so type is 0.
     */
    public SyrevioDataObject(boolean isLoadingObject) {
        this.isLoadingObject = isLoadingObject;
    }

    public boolean isLoadingObject() {
        return isLoadingObject;
    }

    public void setIsLoadingObject(boolean isLoadingObject) {
        this.isLoadingObject = isLoadingObject;
    }

    public SyrevioDataObject(int type, String id, String fullName) {
        this.type = type;
        this.id = id;
        this.fullName = fullName;
    }

    /**
     * This form takes id before type, the reverse of the three-argument form, so argument order
     * matters when calling it.
     */
    public SyrevioDataObject(String id, int type, String fullName, String shortName, String nameForSearch) {
        this.id = id;
        this.type = type;
        this.fullName = fullName;
        this.shortName = shortName;
        this.nameForSearch = nameForSearch;
    }

    public SyrevioDataObject(int type) {
        this.type = type;
    }

    public SyrevioDataObject() {
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getNameForSearch() {
        return nameForSearch;
    }

    public void setNameForSearch(String nameForSearch) {
        this.nameForSearch = nameForSearch;
    }

    public String getNameImg() {
        return nameImg;
    }

    public void setNameImg(String nameImg) {
        this.nameImg = nameImg;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getGenreId() {
        return genreId;
    }

    public void setGenreId(String genreId) {
        this.genreId = genreId;
    }

    public boolean isDuet() {
        return isDuet;
    }

    public String getBonusData() {
        return bonusData;
    }

    public void setBonusData(String bonusData) {
        this.bonusData = bonusData;
    }

    public String getMusician() {
        return musician;
    }

    /**
     * Returns null for any argument.
     */
    public String getLinkImg(String s) {
        return null;
    }

    public boolean isForDelete() {
        return isForDelete;
    }

    public void setForDelete(boolean forDelete) {
        isForDelete = forDelete;
    }

    public boolean isDataInDownload() {
        return isDataInDownload;
    }

    public void setDataInDownload(boolean dataInDownload) {
        isDataInDownload = dataInDownload;
    }

    public int getStyleId() {
        return styleId;
    }

    public String getSelectFrom() {
        return selectFrom;
    }

    public void setSelectFrom(String selectFrom) {
        this.selectFrom = selectFrom;
    }

    public String getSelectFromData() {
        return selectFromData;
    }

    public void setSelectFromData(String selectFromData) {
        this.selectFromData = selectFromData;
    }
}
