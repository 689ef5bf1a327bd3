/*
 * Holds one song's metadata and turns it into the JSON objects and maps exported elsewhere, using
 * short keys such as "f", "d", "de" and "ath". The data file name set through setSongFileData is
 * the source from which the image name and, for ".mid" files, the lyric data file name are
 * derived. getLinkImg resolves the cover image once and caches it in linkImage, so later calls
 * return the stored link without touching the disk. Singers can be held as an id array or as a
 * SingerObject list, and the exporters choose between them differently.
 */
package com.syvitro.playxone.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvitro.playxone.dataMng.TotalDataManager;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongObject extends SyrevioDataObject {
    public static final String TAG = SongObject.class.getSimpleName();

    @SerializedName("md5")
    private String md5;
    @SerializedName("path")
    private String path;
    @SerializedName("singerName")
    private String singerName;
    @SerializedName("isActive")
    private boolean isActive;
    @SerializedName("fileDownload")
    private String fileDownload;
    @Expose
    @SerializedName("audioPath")
    private String audioPath;
    @Expose
    @SerializedName("videoPath")
    private String videoPath;
    @Expose
    @SerializedName("lyricPath")
    private String lyricPath;
    @Expose
    @SerializedName("lyricData")
    private String lyricData;
    @Expose
    @SerializedName("ath")
    private String author;

    private String songFileData;
    private String description;
    private String linkImage;
    private String[] singerIds;
    /**
     * transient keeps the singer list out of Gson and Java serialization; toJsonObject writes it
     * by hand, and only when fullData is true.
     */
    private transient ArrayList<SingerObject> singerObjects;
    private int percent;
    private String linkDownload;
    private String linkStream;
    private boolean isClick;
    private String countSong = "0";
    private String timeStamp;
    private boolean isServerSyrevio = false;

    private boolean isSuggestSong;

    /**
     * Returns the cached link if one is set; otherwise it looks for the image file on local
     * storage, and failing that asks TotalDataManager and returns whatever linkImage holds after
     * that call.
     */
    @Override
    public String getLinkImg(String pathSDcard) {
        try {
            if (!StringUtils.isEmptyString(linkImage)) {
                return linkImage;
            }
            String nameImage = getNameImg();
            // With no image name or no storage root there is nothing to build, so the current,
            // still empty, linkImage is returned.
            if (StringUtils.isEmptyString(nameImage) || StringUtils.isEmptyString(pathSDcard)) {
                return linkImage;
            }

            String filePath = pathSDcard + "/song_images/" + nameImage;
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                linkImage = String.format("file://%1$s", filePath);
            } else {
                TotalDataManager.getInstance().getLinkImgOfSongs(this, true);
                DBLog.e(TAG, linkImage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return linkImage;
    }

    public void setRealLinkImage(String link) {
        linkImage = link;
    }

    public String getSongFileData() {
        return songFileData;
    }

    public String[] getSingerIds() {
        return singerIds;
    }

    public void setSingerIds(String[] arrIds) {
        singerIds = arrIds;
    }

    public boolean isServerSyrevio() {
        return isServerSyrevio;
    }

    public void setServerSyrevio(boolean serverSyrevio) {
        isServerSyrevio = serverSyrevio;
    }

    /**
     * Stores the data file name and derives sibling names from it; a name with fewer than two
     * dot-separated parts is stored but derives nothing.
     */
    public void setSongFileData(String dataFile) {
        songFileData = dataFile;
        if (!StringUtils.isEmptyString(songFileData)) {
            // Runs of dots act as one separator: "abc.mid" and "abc..mid" both give ["abc",
            // "mid"], setting the image to "abc.jpg" and lyricData to "abc.dat".
            String[] arrData = songFileData.split("\\.+");
            if (arrData == null || arrData.length < 2) {
                return;
            }
            if (!StringUtils.isEmptyString(arrData[0])) {
                setNameImg(arrData[0] + ".jpg");
            }
            // Only the second part is checked, so "a.b.mid" gives image "a.jpg" but no lyric data
            // name.
            if (arrData[1].equalsIgnoreCase("mid")) {
                lyricData = arrData[0] + ".dat";
            }
        }
    }

    public String getLyricData() {
        return lyricData;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String des) {
        description = des;
    }

    public SongObject(int id, String fName, String sName) {
        super(id, fName, sName);
    }

    public SongObject(String id, int type, String fullName, String shortName, String nameForSearch) {
        super(id, type, fullName, shortName, nameForSearch);
    }

    public SongObject() {
        super(-1);
    }

    /**
     * Builds a copy through the five-argument constructor, then copies selected fields; md5,
     * fileDownload, lyricPath, links, percent and the click flag are not carried over.
     */
    public SongObject cloneSong() {
        SongObject copySong = new SongObject(this.getId(), this.getType(), this.getFullName(), this.getShortName(), this.getNameForSearch());
        // Goes through the setter so the copy derives its own image name and lyric data name from
        // the data file name.
        copySong.setSongFileData(this.songFileData);
        // The copy shares the same singer id array, not a new one.
        copySong.setSingerIds(this.singerIds);
        copySong.setDescription(this.description);
        copySong.setRealLinkImage(this.linkImage);
        copySong.setGenreId(this.getGenreId());
        copySong.setIsOnline(this.isOnline());
        copySong.setIsActive(this.isActive);
        copySong.setVideoPath(this.getVideoPath());
        copySong.setAudioPath(this.getAudioPath());
        copySong.setAuthor(this.getAuthor());
        copySong.setSuggestSong(this.isSuggestSong);
        copySong.setSelectFrom(this.getSelectFrom());
        copySong.setSelectFromData(this.getSelectFromData());
        // The singer list is copied only for online songs, and ArrayList.clone is shallow, so both
        // songs hold the same SingerObject instances.
        if (isOnline()) {
            if (this.singerObjects != null && this.singerObjects.size() > 0) {
                ArrayList<SingerObject> arrCopy = (ArrayList<SingerObject>) this.singerObjects.clone();
                copySong.setSingerObjects(arrCopy);
            }
        }
        return copySong;
    }

    /**
     * Builds the song's JSON; fullData picks between a compact form with singer ids and a full
     * form with search names, genre, singers and download fields, and null is returned if building
     * fails.
     */
    public JSONObject toJsonObject(boolean fullData) {
        try {
            JSONObject object = new JSONObject();
            object.put("id", getId());
            object.put("f", getFullName());
            if (!fullData) {
                if (singerIds != null && singerIds.length > 0) {
                    // The compact form writes singer ids only from singerIds; a song whose singers
                    // exist only as objects gets no "iS" key here.
                    String ids = StringUtils.appendStringArrays(singerIds, "|");
                    if (!StringUtils.isEmptyString(ids)) {
                        object.put("iS", ids);
                    }
                }
            } else {
                // Search name and short name travel as one "|"-joined string under "s", the same
                // form getPropertiesToImport writes.
                object.put("s", getNameForSearch() + "|" + getShortName());
                if (!StringUtils.isEmptyString(getBonusData())) {
                    object.put("bo", getBonusData());
                }

                String genreID = getGenreId();
                // Genre ids "-1" and "0" are left out, as is an empty genre.
                if (!StringUtils.isEmptyString(genreID) && !genreID.equals("-1") && !genreID.equals("0")) {
                    object.put("ge", genreID);
                }

                if (singerObjects != null && singerObjects.size() > 0) {
                    JSONArray arrSinger = new JSONArray();
                    for (SingerObject aSingerObject : singerObjects) {
                        arrSinger.put(aSingerObject.toJsonObject());
                    }
                    object.put("singers", arrSinger);
                }

                // org.json drops a key whose value is null, so a missing md5 or fileDownload
                // simply leaves that key out.
                object.put("md5", md5);
                object.put("fileDownload", fileDownload);
                object.put("isActive", isActive);
            }
            String des = getDescription();
            // The placeholder description "Unknown" is not exported.
            if (des != null && !des.equals("Unknown")) {
                object.put("de", des);
            }

            object.put("d", getSongFileData());
            if (getType() == -6) {
                //Nếu là bài hát ofline chèn thêm type của bài hát đó.
                object.put("t", getType());
            }
            if (!StringUtils.isEmptyString(author)) {
                object.put("ath", author);
            }
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getLinkStream() {
        return linkStream;
    }

    public void setLinkStream(String linkStream) {
        this.linkStream = linkStream;
    }

    /**
     * Joins singer ids with "|", preferring the id array; the SingerObject list is used only when
     * there are no ids, and null is returned when neither holds anything.
     */
    public String getListSingerIdStr() {
        if (singerIds != null && singerIds.length > 0) { //SingerIds
            return StringUtils.appendStringArrays(singerIds, "|");
        }
        if (singerObjects != null && singerObjects.size() > 0) {//SingerObjects
            int count = singerObjects.size();
            String finalString = "";
            // The separator goes after every id but the last: singers with ids 3 and 7 give "3|7".
            for (int i = 0; i < count; i++) {
                SingerObject object = singerObjects.get(i);
                if (i < count - 1) {
                    finalString += object.getId() + "|";
                } else {
                    finalString += object.getId();
                }
            }
            return finalString;
        }

        return null;
    }

    /**
     * Like the full JSON form, but always writes the type "t", takes singer ids from either source
     * through getListSingerIdStr, and has no md5, download or active fields.
     */
    public Map<String, Object> getPropertiesToImport() {
        Map<String, Object> result = new HashMap<>();
        result.put("t", getType());
        result.put("id", getId());
        result.put("f", getFullName());
        result.put("s", getNameForSearch() + "|" + getShortName());
        if (!StringUtils.isEmptyString(getBonusData())) {
            result.put("bo", getBonusData());
        }

        if (description != null && !description.equals("Unknown")) {
            result.put("de", description);
        }

        String allId = getListSingerIdStr();
        if (!StringUtils.isEmptyString(allId)) {
            result.put("iS", allId);
        }

        if (!StringUtils.isEmptyString(author)) {
            result.put("ath", author);
        }

        String genreID = getGenreId();
        if (!StringUtils.isEmptyString(genreID) && !genreID.equals("-1") && !genreID.equals("0")) {
            result.put("ge", genreID);
        }

        // Put even when null, since HashMap accepts null values, so "d" is always present as a
        // key.
        result.put("d", songFileData);

        return result;
    }


    public boolean isClick() {
        return isClick;
    }

    public void setIsClick(boolean select) {
        isClick = select;
    }

    public String getFileDownload() {
        return fileDownload;
    }

    public void setFileDownload(String fileDownload) {
        this.fileDownload = fileDownload;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public ArrayList<SingerObject> getSingerObjects() {
        return singerObjects;
    }

    public void setSingerObjects(ArrayList<SingerObject> arrObject) {
        singerObjects = arrObject;
    }

    public String getLinkDownload() {
        return linkDownload;
    }

    public void setLinkDownload(String linkDownload) {
        this.linkDownload = linkDownload;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /**
     * Short JSON for a client: id and name always, and the image name rather than a resolved link.
     */
    public JSONObject toJsonForClient() {
        try {
            JSONObject objectSong = new JSONObject();
            objectSong.put("id", getId());
            objectSong.put("f", getFullName());
            // The flag is written only for inactive songs, so the key appears only when isActive
            // is false.
            if (!isActive) {
                objectSong.put("isActive", isActive);
            }
            if (!StringUtils.isEmptyString(description)) {
                objectSong.put("de", description);
            }
            if (!StringUtils.isEmptyString(getNameImg())) {
                objectSong.put("img", getNameImg());
            }
            if (!StringUtils.isEmptyString(author)) {
                objectSong.put("ath", author);
            }
            return objectSong;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isSuggestSong() {
        return isSuggestSong;
    }

    public void setSuggestSong(boolean suggestSong) {
        isSuggestSong = suggestSong;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getPath() {
        return path;
    }
}
