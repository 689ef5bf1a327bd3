package com.syvitro.playxone.dataMng.parsingData;

import android.content.Context;

import com.syvitro.playxone.dataMng.CouchBaseManager;
import com.syvitro.playxone.dataMng.JsonParsingUtils;
import com.syvitro.playxone.dataMng.TotalDataManager;
import com.syvitro.playxone.jsonObject.jsonDownload.DataObjectDownload;
import com.syvitro.playxone.jsonObject.SingersObject;
import com.syvitro.playxone.jsonObject.jsonDownload.DownloadObject;
import com.syvitro.playxone.object.SingerObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.UpdateObject;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.DownloadUtils;
import com.syvitro.theme.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Parsing of server answers given as a Gson object or as a URL to download. The JSON text itself
 * is parsed by JsonParsingUtils.
 */
public class JsonParsingData {
    public static final String TAG = JsonParsingData.class.getSimpleName();

    /**
     * Null for empty input, bad JSON or a missing required field (see
     * JsonParsingUtils.parsingUpdateObject).
     */
    public static UpdateObject parsingUpdateObject(String strJson) {
        return JsonParsingUtils.parsingUpdateObject(strJson);
    }

    /**
     * Maps a song-detail answer to an online SongObject, the same way
     * JsonParsingUtils.parsingSongObject reads a song from JSON. Returns null when the answer has
     * no song or no id, or when list already holds the song; checkNotDecrypt goes to
     * TotalDataManager.checkSongObject.
     */
    public static SongObject parsingSongObject(Context context, ArrayList<SyrevioDataObject> list,
                                               boolean checkNotDecrypt, DownloadObject downloadObject) {
        // Any exception while mapping gives null, as a missing song does.
        try {
            if (downloadObject == null || downloadObject.getData() == null) {
                return null;
            }
            DataObjectDownload data = downloadObject.getData();
            if (StringUtils.isEmptyString(data.getId())) {
                return null;
            }

            SongObject song = new SongObject();
            song.setIsOnline(true);
            song.setId(data.getId());
            if (data.getFullName() != null) {
                // Full name and musician are URL-decoded before upper-casing. Short name and
                // search name are only upper-cased.
                song.setFullName(StringUtils.urlDecodeString(data.getFullName()).toUpperCase(Locale.US));
            }
            if (data.getShortName() != null) {
                song.setShortName(data.getShortName().toUpperCase(Locale.US));
            }
            if (data.getNameOfSearch() != null) {
                song.setNameForSearch(data.getNameOfSearch().toUpperCase(Locale.US));
            }
            // Genre 16 from styleId is ignored; only isDuet files a song under 16.
            if (!StringUtils.isEmptyString(data.getStyleId()) && !data.getStyleId().equals("16")) {
                song.setGenreId(data.getStyleId());
            }
            // Applied after styleId, so a duet is always filed under 16 whatever its style.
            if (data.isDuet()) {
                song.setGenreId(String.valueOf(16));
            }
            if (data.getBonusData() != null) {
                song.setBonusData(StringUtils.urlDecodeString(data.getBonusData()));
            }
            if (data.getSingerName() != null) {
                song.setDescription(StringUtils.urlDecodeString(data.getSingerName()));
            }
            if (data.getPath() != null) {
                song.setSongFileData(data.getPath());
            }
            if (data.getFileDownload() != null) {
                song.setFileDownload(data.getFileDownload());
            }
            if (data.getMd5() != null) {
                song.setMd5(data.getMd5());
            }
            if (data.getMusician() != null) {
                song.setAuthor(StringUtils.urlDecodeString(data.getMusician()).toUpperCase(Locale.US));
            }
            song.setIsActive(data.isActive());
            if (data.getSingers() != null) {
                ArrayList<SingerObject> singers = new ArrayList<>();
                for (SingersObject item : data.getSingers()) {
                    SingerObject singer = new SingerObject();
                    singer.setId(item.getId());
                    singer.setFullName(StringUtils.urlDecodeString(item.getFullName()));
                    singer.setShortName(item.getShortName());
                    if (item.getNameOfSearch() != null) {
                        singer.setNameForSearch(item.getNameOfSearch().toUpperCase(Locale.US));
                    }
                    // Image links are fetched only for singers with an id. Singers without one are
                    // still added to the list.
                    if (!StringUtils.isEmptyString(singer.getId())) {
                        TotalDataManager.getInstance().getLinkImgOfSingers(singer, true);
                    }
                    singers.add(singer);
                }
                song.setSingerObjects(singers);
            }

            // The duplicate check runs after the song is built, with the id padded to 5
            // characters: "42" is looked up as "00042".
            if (list != null && TotalDataManager.isHasObjects(list, -1, formatSongId(data.getId()))) {
                return null;
            }

            TotalDataManager.getInstance().checkSongObject(context, song, checkNotDecrypt);

            // isOnline is read again after checkSongObject, so the image link is fetched only for
            // a song still marked online.
            if (song.isOnline()) {
                TotalDataManager.getInstance().getLinkImgOfSongs(song, data.isActive());
            }
            return song;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Downloads url and parses its {data:[song…]}. When singerId is given, songs that carry no
     * singer ids get that singer. Null when the download or the parsing fails.
     */
    public static ArrayList<SyrevioDataObject> parsingListSongObjectOfSinger(Context context, String url,
                                                                             String singerId) {
        String data = DownloadUtils.downloadString(url);
        if (StringUtils.isEmptyString(data)) {
            DBLog.e(TAG, "=======>no data from " + url);
            return null;
        }
        ArrayList<SyrevioDataObject> listObjects = JsonParsingUtils.parsingListSongObjectOfSinger(context,
                new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
        if (listObjects != null && !StringUtils.isEmptyString(singerId)) {
            for (SyrevioDataObject object : listObjects) {
                if (object instanceof SongObject) {
                    SongObject song = (SongObject) object;
                    // Songs that already name singers keep them. Only null or empty id arrays are
                    // filled.
                    if (song.getSingerIds() == null || song.getSingerIds().length == 0) {
                        song.setSingerIds(new String[]{singerId});
                    }
                }
            }
        }
        return listObjects;
    }

    /**
     * Downloads url and parses the search answer (songs, then singers) as
     * JsonParsingUtils.parsingListSearchSyrevioDatas does. Null when the download or the parsing
     * fails.
     */
    public static ArrayList<SyrevioDataObject> parsingListSearchSyrevioDatas(Context context, String keyword,
                                                                             String url,
                                                                             CouchBaseManager.IFindCallback callback) {
        String data = DownloadUtils.downloadString(url);
        if (StringUtils.isEmptyString(data)) {
            DBLog.e(TAG, "=======>no data from " + url);
            return null;
        }
        return JsonParsingUtils.parsingListSearchSyrevioDatas(context, keyword, data, callback);
    }

    /**
     * Left-pads the id with zeros to 5 characters, as song ids are compared.
     */
    private static String formatSongId(String id) {
        // Ids of 5 or more characters are returned unchanged.
        StringBuilder sb = new StringBuilder(id);
        while (sb.length() < 5) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
