/*
 * Builds SuggestObject results holding a song list and a singer list, drawing on server lists,
 * local CouchBaseManager data and play counts read through AnylisticSqliteDAO. Each suggest path
 * starts from one main source and then tops its lists up through fillLackedDataByNewestData and
 * filterLackedData. Those two append newest or genre-matched local items that are not already
 * present, until a target size is reached, most often 150. Network fetches happen only when
 * ApplicationUtils.isOnline reports a connection and the caller's isGoodNetwork flag is true. The
 * manager is a lazily created singleton, and its only instance state is the Random used to pick a
 * song for each singer.
 */
package com.syvitro.playxone.suggest;

import android.content.Context;
import android.util.Log;

import com.syvitro.playxone.anylistic.AnylisticSqliteDAO;
import com.syvitro.playxone.anylistic.EventObject;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.dataMng.CouchBaseManager;
import com.syvitro.playxone.dataMng.TotalDataManager;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.util.ArrayList;
import java.util.Random;

public class SuggestManager implements ISuggestConstants, ISyrevioConstants {
    public static final String TAG = SuggestManager.class.getSimpleName();
    public static final int[] LIST_SUGGEST_TYPES = new int[]{23, 22, 21};
    /**
     * Shared instance, created on the first getInstance call and dropped again by onDestroy.
     */
    private static SuggestManager ourInstance;
    private Random mRandom;

    /**
     * Private so that instances come only through getInstance.
     */
    private SuggestManager() {
        mRandom = new Random();
    }

    /**
     * Creates the instance on first use; after onDestroy has cleared it, the next call builds a
     * new one with a fresh Random.
     */
    public static SuggestManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new SuggestManager();
        }
        return ourInstance;
    }

    /**
     * Clears both the Random and the shared reference, so the next getInstance starts from
     * scratch.
     */
    public void onDestroy() {
        this.mRandom = null;
        ourInstance = null;
    }

    /**
     * Suggest when newest song
     *
     * @param context
     * @param mCBManager
     * @return
     */
    private SuggestObject suggestWhenHasNewestSong(Context context, CouchBaseManager mCBManager, boolean isGoodNetwork) {
        // Returns null straight away when offline or on a poor network, because every later step
        // depends on the server's newest-song answer.
        DBLog.d(TAG, "============>isGoodNetwork=" + isGoodNetwork);
        if (!ApplicationUtils.isOnline(context) || !isGoodNetwork) {
            return null;
        }
        // Asks the server for a single item, the newest song; the cast on the next line expects
        // that item to be a SongObject.
        ArrayList<SyrevioDataObject> dataObjectList = SyrevioNetUtils.getListSuggestNewestSongOf(context, 1);
        SongObject mNewestSong = dataObjectList != null && dataObjectList.size() > 0 ? (SongObject) dataObjectList.get(0) : null;
        DBLog.d(TAG, "============>mNewestSong=" + mNewestSong);
        if (mNewestSong != null) {
            String songIDLastTime = SettingManager.getCurrentIdNewestSong(context);
            // A newest-song id that differs from the stored one, ignoring case, restarts the
            // counter, so each new newest song gets its own round of suggestions.
            if (mNewestSong.getId() != null && !songIDLastTime.equalsIgnoreCase(mNewestSong.getId())) {
                //Reset suggest count
                SettingManager.setCountTimeSuggestNewest(context, 0);
                //Check and Update Current newest song id
                SettingManager.setCurrentIdNewestSong(context, mNewestSong.getId());
            }
            // The counter is read after any reset and raised before the build, so a suggestion is
            // made while the stored count is 0 through 5, six times per song id. For example, at
            // count 5 it becomes 6 and the build runs; at 6 the method returns null.
            int countSuggest = SettingManager.getCountTimeSuggestNewest(context);
            if (countSuggest <= 5) {//Limit how often the newest song is suggested.
                SettingManager.setCountTimeSuggestNewest(context, countSuggest + 1);
                // Runs the full server-plus-local build once the limit allows it.
                SuggestObject suggestCache = suggestNewestDataFromServer(context, mCBManager, isGoodNetwork);
                if (suggestCache != null) return suggestCache;
            }
        }
        return null;
    }

    /**
     * Picks between a server-first build and a local-only one, depending on isJustDownload.
     */
    public SuggestObject startSuggestData(final Context context, final CouchBaseManager mCBManager, boolean isJustDownload, boolean isGoodNetwork) {
        Log.e("trace1", "startSuggestData: isSuggestNewest: " + isJustDownload + "\nisGoodNetwork: " + isGoodNetwork);
        SuggestObject suggestCache = null;
        if (!isJustDownload) {
            // Without a fresh download, the server-backed build is tried first, and the local
            // newest lists are the fallback if it returns null.
            suggestCache = suggestNewestDataFromServer(context, mCBManager, isGoodNetwork);
            if (suggestCache != null) return suggestCache;
            return getNewestSongs(mCBManager);
        } else {
            // Clears the stored just-download flag before answering from local newest data only.
            SettingManager.setJustDownload(context, false);
            Log.e("trace1", "search local");
            return getNewestSongs(mCBManager);
        }
    }

    /**
     * Newest songs from the server, filled up with newest local songs and singers.
     *
     * @param context
     * @param mCBManager
     * @return
     */
    private SuggestObject suggestNewestDataFromServer(Context context, CouchBaseManager mCBManager, boolean isGoodNetwork) {
        Log.e("trace1", "suggestNewestDataFromServer online");
        // The result object is created before the try block, so whatever was filled before an
        // exception is still returned.
        SuggestObject suggestObject = new SuggestObject();
        // Target size for both the song list and the singer list.
        final int MAXIMUM_DATAS = 150;
        try {
            ArrayList<SyrevioDataObject> listNewestSongsObjects = null;
            // Fetches up to 150 newest songs only when online on a good network; otherwise the
            // list starts empty and is filled purely from local data.
            if (ApplicationUtils.isOnline(context) && isGoodNetwork) listNewestSongsObjects = SyrevioNetUtils.getListSuggestNewestSongOf(context, 150);
            if (listNewestSongsObjects == null) listNewestSongsObjects = new ArrayList<>();
            int curSizeNewestObjects = listNewestSongsObjects.size();
            // The list is attached to the result before it is filled, so the in-place appends
            // below show up in suggestObject.
            suggestObject.setListSongObjects(listNewestSongsObjects);
            if (curSizeNewestObjects < MAXIMUM_DATAS) {// Get Newest Data CouchBase to fill missing datas...
                // Example: 120 songs from the server ask getNewestDatas for 30 more, and only
                // those not already present are appended, so the list can end below 150.
                fillLackedDataByNewestData(-1, mCBManager, listNewestSongsObjects, MAXIMUM_DATAS - curSizeNewestObjects);
            }
            //Fill singers
            ArrayList<SyrevioDataObject> listNewestSingers = new ArrayList<>();
            suggestObject.setListSingerObjects(listNewestSingers);
            // Singers come only from local newest data, with the full 150 requested.
            fillLackedDataByNewestData(-2, mCBManager, listNewestSingers, MAXIMUM_DATAS);
        } catch (Exception e) {
            // Any exception is only logged, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return suggestObject;
    }

    private SuggestObject suggestBaseOnAI(Context context, AnylisticSqliteDAO anylisticDBDao, CouchBaseManager mCBManager, boolean isGoodNetwork) {
        try {
            // MAXIMUM_DATAS caps each final list, while MAXIMUM_DATAS_SHOW_WITH_SUGGEST caps the
            // songs fetched per singer before one of them is picked.
            final int MAXIMUM_DATAS = 150;
            final int MAXIMUM_DATAS_SHOW_WITH_SUGGEST = 20;
            // The singer query below groups karaoke_values rows with event_id 2 by bonus_id and
            // orders them by count, highest first, so singers arrive most-recorded first, at most
            // 150.
            SuggestObject suggestObject = new SuggestObject();
            //Get evenObjectList to query Singers
            ArrayList<EventObject> evenObjectListSinger = anylisticDBDao.queryListEventObjects(21,
                    "SELECT * , count([karaoke_values].[bonus_id]) as SelectedNumber FROM [karaoke_values] WHERE [karaoke_values].[event_id]=\"2\" " +
                            "GROUP BY [karaoke_values].[bonus_id] ORDER BY count([karaoke_values].[bonus_id]) DESC LIMIT %1$s", MAXIMUM_DATAS);
            //Make listSuggests
            ArrayList<SyrevioDataObject> listSuggestSingers = new ArrayList<>();
            ArrayList<SyrevioDataObject> listSuggestSongs = new ArrayList<>();
            ArrayList<SyrevioDataObject> normalSingerSongList;
            // Both lists are attached up front, so every later add or fill lands in the returned
            // object.
            suggestObject.setListSingerObjects(listSuggestSingers);
            suggestObject.setListSongObjects(listSuggestSongs);
            // With no singer rows at all, everything is skipped and the method returns null.
            if (evenObjectListSinger != null && evenObjectListSinger.size() > 0) {
                SyrevioDataObject singerObjectAI;
                SyrevioDataObject songOfSingerObjectAI;
                for (EventObject eObj : evenObjectListSinger) {//Have Singers
                    String singerId = eObj.getBonusId();
                    // Rows with an empty bonus_id are ignored.
                    if (!StringUtils.isEmptyString(singerId)) {
                        //get SyrevioObject with ID....
                        singerObjectAI = mCBManager.getDataWithId(-2, singerId);
                        // Singer ids not found locally are skipped; there is no server lookup for
                        // singers here.
                        if (singerObjectAI != null) {
                            listSuggestSingers.add(singerObjectAI);
                            normalSingerSongList = null;
                            //Get list song by Singer ID
                            if (ApplicationUtils.isOnline(context) && isGoodNetwork) {
                                // Up to 20 songs of this singer come from the server when the
                                // network allows; a null or empty answer falls back to the local
                                // songs on the next line.
                                normalSingerSongList = SyrevioNetUtils.getListSongOfSingers(context, singerObjectAI.getId(), MAXIMUM_DATAS_SHOW_WITH_SUGGEST);
                            }
                            if (normalSingerSongList == null || normalSingerSongList.size() == 0)
                                normalSingerSongList = mCBManager.getSongOfSingers(singerObjectAI.getId(), MAXIMUM_DATAS_SHOW_WITH_SUGGEST);
                            if (normalSingerSongList != null && normalSingerSongList.size() > 0) {
                                // Pick one random song of this singer that is not suggested yet
                                while (normalSingerSongList.size() > 0) {
                                    // Each pass removes one random candidate, so none is tried
                                    // twice. The first candidate not already suggested and not of
                                    // type -6 is kept; if every candidate is rejected, this singer
                                    // adds no song.
                                    songOfSingerObjectAI = normalSingerSongList.remove(mRandom.nextInt(normalSingerSongList.size()));
                                    if (!TotalDataManager.isHasObjects(listSuggestSongs, songOfSingerObjectAI) && songOfSingerObjectAI.getType() != -6) {
                                        listSuggestSongs.add(songOfSingerObjectAI);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Singers are topped up in two steps, each covering only the remaining gap: first
                // singers of the most played singer genre, then newest local singers.
                int curSizeListSuggestSingers = listSuggestSingers.size();
                if (curSizeListSuggestSingers < MAXIMUM_DATAS) {
                    //Fill missing singers with singers of the most played genre
                    filterLackedData(listSuggestSingers, getListSingersOfMostGenreIds(context, anylisticDBDao, mCBManager, MAXIMUM_DATAS - curSizeListSuggestSingers, isGoodNetwork));
                    //Then fill with newest singers
                    int newListSingerSize = listSuggestSingers.size();
                    if (newListSingerSize < MAXIMUM_DATAS) {
                        fillLackedDataByNewestData(-2, mCBManager, listSuggestSingers, MAXIMUM_DATAS - newListSingerSize);
                    }
                }
                // Songs are added only when the per-singer picks leave the list below 150; they
                // come from the most recorded song ids (event_id 1).
                if (listSuggestSongs.size() < MAXIMUM_DATAS) {
                    //Get EventObject list SONG that most listened
                    ArrayList<EventObject> evenObjectListSong = anylisticDBDao.queryListEventObjects(21,
                            "Select * , count([karaoke_values].[bonus_id]) as SelectedNumber FROM [karaoke_values] WHERE [karaoke_values].[event_id]=\"1\" " +
                                    "GROUP BY [karaoke_values].[bonus_id] ORDER BY count([karaoke_values].[bonus_id]) DESC LIMIT %1$s", MAXIMUM_DATAS);
                    // The genre and newest top-ups sit inside this check, so when there is no song
                    // history the song list keeps only the per-singer picks.
                    if (evenObjectListSong != null && evenObjectListSong.size() > 0) {
                        //Add to listSuggestSongs
                        SyrevioDataObject suggestSongDataObject;
                        for (EventObject obj : evenObjectListSong) {
                            String songId = obj.getBonusId();
                            // Adding stops once the list reaches 150, although the loop still
                            // walks the remaining rows.
                            if (!StringUtils.isEmptyString(songId) && listSuggestSongs.size() < MAXIMUM_DATAS) {
                                suggestSongDataObject = mCBManager.getDataWithId(-1, songId);
                                // Ids with no local object, and songs already in the list, are
                                // skipped.
                                if (suggestSongDataObject != null && !TotalDataManager.isHasObjects(listSuggestSongs, suggestSongDataObject)) {
                                    listSuggestSongs.add(suggestSongDataObject);
                                }
                            }
                        }
                        int slSize = listSuggestSongs.size();
                        if (slSize < MAXIMUM_DATAS) {
                            // The remaining gap is filled first with songs of the most played song
                            // genre, then with newest local songs.
                            filterLackedData(listSuggestSongs, getListSongsOfMostGenreIds(anylisticDBDao, mCBManager, MAXIMUM_DATAS - slSize));
                            int newListSongsSize = listSuggestSongs.size();
                            if (newListSongsSize < MAXIMUM_DATAS) {
                                fillLackedDataByNewestData(-1, mCBManager, listSuggestSongs, MAXIMUM_DATAS - newListSongsSize);
                            }
                        }
                    }
                }
                // Reached only when singer history existed; an empty history or an exception gives
                // null.
                return suggestObject;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns the most recorded song ids (event_id 1), at most numberSongNeed rows, resolved
     * locally first and from the server only when missing locally and the network allows. Ids
     * found in neither place are dropped, so the list can be shorter than requested.
     */
    private ArrayList<SyrevioDataObject> getListFavoriteSongs(Context context, AnylisticSqliteDAO anylisticDBDao, CouchBaseManager mCBManager, int numberSongNeed, boolean isGoodNetwork) {
        //Get EventObject list SONG that most listened
        ArrayList<EventObject> evenObjectListSong = anylisticDBDao.queryListEventObjects(21,
                "Select * , count([karaoke_values].[bonus_id]) as SelectedNumber FROM [karaoke_values] WHERE [karaoke_values].[event_id]=\"1\" " +
                        "GROUP BY [karaoke_values].[bonus_id] ORDER BY count([karaoke_values].[bonus_id]) DESC LIMIT %1$s", numberSongNeed);
        //Add to listSuggestSongs
        ArrayList<SyrevioDataObject> listSuggestSongs = new ArrayList<>();
        if (evenObjectListSong != null && evenObjectListSong.size() > 0) {
            SyrevioDataObject suggestSongDataObject;
            for (EventObject obj : evenObjectListSong) {
                String songId = obj.getBonusId();
                if (!StringUtils.isEmptyString(songId)) {
                    suggestSongDataObject = mCBManager.getDataWithId(-1, songId);
                    if (suggestSongDataObject == null && ApplicationUtils.isOnline(context) && isGoodNetwork)
                        suggestSongDataObject = SyrevioNetUtils.getDetailSongObject(context, songId);
                    if (suggestSongDataObject != null)
                        listSuggestSongs.add(suggestSongDataObject);
                }
            }
        }
        return listSuggestSongs;
    }

    /**
     * Works like getListFavoriteSongs but for singer rows (event_id 2) and singer lookups;
     * unresolved ids are dropped.
     */
    private ArrayList<SyrevioDataObject> getListFavoriteSingers(Context context, AnylisticSqliteDAO anylisticDBDao, CouchBaseManager mCBManager, int numberSingerNeed, boolean isGoodNetwork) {
        //Get evenObjectList to query Singers
        ArrayList<EventObject> evenObjectListSinger = anylisticDBDao.queryListEventObjects(21,
                "SELECT * , count([karaoke_values].[bonus_id]) as SelectedNumber FROM [karaoke_values] WHERE [karaoke_values].[event_id]=\"2\" " +
                        "GROUP BY [karaoke_values].[bonus_id] ORDER BY count([karaoke_values].[bonus_id]) DESC LIMIT %1$s", numberSingerNeed);
        //Make listSuggests
        ArrayList<SyrevioDataObject> listSuggestSingers = new ArrayList<>();
        if (evenObjectListSinger != null && evenObjectListSinger.size() > 0) {
            SyrevioDataObject singerObjectAI;
            for (EventObject eObj : evenObjectListSinger) {//Have Singers
                String singerId = eObj.getBonusId();
                if (!StringUtils.isEmptyString(singerId)) {
                    //get SyrevioObject with ID....
                    singerObjectAI = mCBManager.getDataWithId(-2, singerId);
                    if (singerObjectAI == null && ApplicationUtils.isOnline(context) && isGoodNetwork) {//Not stored locally, fetch from server
                        singerObjectAI = SyrevioNetUtils.getDetailSingerObject(singerId);
                    }
                    if (singerObjectAI != null) {
                        listSuggestSingers.add(singerObjectAI);
                    }
                }
            }
        }
        return listSuggestSingers;
    }

    /**
     * Passes false as the network flag to both favorite helpers, so lookups stay local, and tops
     * each list up with newest local items to its requested size. Returns null only when an
     * exception is thrown.
     */
    public SuggestObject suggestBaseOnFavorite(Context context, AnylisticSqliteDAO anylisticDBDao, CouchBaseManager mCBManager, int numberSongNeed, int numberSingerNeed) {
        try {
            SuggestObject suggestObject = new SuggestObject();
            //Get list of favorite songs
            ArrayList<SyrevioDataObject> listSuggestSongs = getListFavoriteSongs(context, anylisticDBDao, mCBManager, numberSongNeed, false);
            int currentSuggestSongs = listSuggestSongs.size();
            // Example: numberSongNeed 10 with 7 favorites asks for 3 newest songs; ones already
            // present are skipped, so fewer than 3 may be added.
            if (currentSuggestSongs < numberSongNeed) {//Not enought Favorite Songs....
                //Fill the lacked data by newest songs...
                fillLackedDataByNewestData(-1, mCBManager, listSuggestSongs, numberSongNeed - currentSuggestSongs);
            }
            suggestObject.setListSongObjects(listSuggestSongs);
            ArrayList<SyrevioDataObject> listSuggestSingers = getListFavoriteSingers(context, anylisticDBDao, mCBManager, numberSingerNeed, false);
            int currentSuggestSingers = listSuggestSingers.size();
            if (currentSuggestSingers < numberSingerNeed) {
                // Fill missing data
                fillLackedDataByNewestData(-2, mCBManager, listSuggestSingers, numberSingerNeed - currentSuggestSingers);
            }
            suggestObject.setListSingerObjects(listSuggestSingers);
            return suggestObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get Most Genre user played!
     *
     * @param anylisticDBDao
     * @return
     */
    public String getMostPlayedGenreId(AnylisticSqliteDAO anylisticDBDao) {
        // Counts plays per genreid among song rows (event_id 1, type -1), excluding genre -1, and
        // keeps only the top group; returns null when no such row exists.
        ArrayList<EventObject> evenObjectList = anylisticDBDao.queryListEventObjects(17,
                "SELECT *, count([karaoke_values].[genreid]) as SelectedNumber FROM [karaoke_values] " +
                        "WHERE [karaoke_values].[event_id]=\"1\" and [karaoke_values].type=\"-1\" and [karaoke_values].[genreid]!=\"-1\" " +
                        "GROUP BY [karaoke_values].[genreid] ORDER BY count([karaoke_values].[genreid]) DESC LIMIT %1$s", 1);
        if (evenObjectList != null && evenObjectList.size() > 0) {
            return evenObjectList.get(0).getGenreId();
        } else {
            return null;
        }
    }

    /**
     * Appends to listSuggest in place up to maximumDataSize newest local items of dataType,
     * skipping ones already present.
     */
    private void fillLackedDataByNewestData(int dataType, CouchBaseManager mCBManager, ArrayList<SyrevioDataObject> listSuggest, int maximumDataSize) {
        filterLackedData(listSuggest, mCBManager.getNewestDatas(dataType, maximumDataSize));
    }

    /**
     * Both lists are changed: listSuggest grows in place and listShouldBeLacked is emptied. Null
     * or empty input leaves both untouched.
     */
    private void filterLackedData(ArrayList<SyrevioDataObject> listSuggest, ArrayList<SyrevioDataObject> listShouldBeLacked) {
        //Append items not yet in listSuggest, then clear the source list
        if (listShouldBeLacked != null && listShouldBeLacked.size() > 0) {
            for (SyrevioDataObject dataObj : listShouldBeLacked) {
                // Each accepted item is added before the next check, so a repeat inside
                // listShouldBeLacked meets the copy already in listSuggest.
                if (!TotalDataManager.isHasObjects(listSuggest, dataObj)) {
                    listSuggest.add(dataObj);
                }
            }
            // Because the source is cleared, callers cannot reuse the list they passed in.
            listShouldBeLacked.clear();
        }
    }

    /**
     * Suggest newest local songs and singers
     *
     * @param mCBManager
     * @return
     */
    private SuggestObject getNewestSongs(CouchBaseManager mCBManager) {
        // Local-only path: 150 newest songs and 150 newest singers straight from CouchBaseManager.
        // Null answers are replaced by empty lists, so on success neither list in the result is
        // null; an exception gives null.
        Log.e("trace1", "getNewestSongs local");
        try {
            final int MAXIMUM_DATAS = 150;
            SuggestObject suggestObject = new SuggestObject();
            ArrayList<SyrevioDataObject> listNewestSongsObjects = mCBManager.getNewestDatas(-1, MAXIMUM_DATAS);
            if (listNewestSongsObjects == null) listNewestSongsObjects = new ArrayList<>();
            suggestObject.setListSongObjects(listNewestSongsObjects);
            ArrayList<SyrevioDataObject> listNewestSingers = mCBManager.getNewestDatas(-2, MAXIMUM_DATAS);
            if (listNewestSingers == null) listNewestSingers = new ArrayList<>();
            suggestObject.setListSingerObjects(listNewestSingers);
            return suggestObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same top-genre query as getMostPlayedGenreId and returns up to maximumDataSize
     * local songs of that genre, or an empty list when no genre is found.
     */
    private ArrayList<SyrevioDataObject> getListSongsOfMostGenreIds(AnylisticSqliteDAO anylisticDao, CouchBaseManager mCBManager, int maximumDataSize) {
        //Songs of the most played song genre
        ArrayList<SyrevioDataObject> listSongsOfMostGenreIds = null;
        ArrayList<EventObject> evenObjectListGenre = anylisticDao.queryListEventObjects(17,
                "SELECT *, count([karaoke_values].[genreid]) as SelectedNumber FROM [karaoke_values] WHERE [karaoke_values].[event_id]=\"1\"" +
                        " and [karaoke_values].type=\"-1\" and [karaoke_values].[genreid]!=\"-1\" " +
                        "GROUP BY [karaoke_values].[genreid] ORDER BY count([karaoke_values].[genreid]) DESC LIMIT %1$s", 1);
        if (evenObjectListGenre != null && evenObjectListGenre.size() > 0) {
            String mostGenreIds = evenObjectListGenre.get(0).getGenreId();
            DBLog.d(TAG, "==========> getListSongsOfMostGenreIds genreId=" + mostGenreIds);
            // An empty genre id from the top row also yields the empty list.
            if (!StringUtils.isEmptyString(mostGenreIds)) {
                listSongsOfMostGenreIds = mCBManager.getDatasOfGenres(-1, mostGenreIds, maximumDataSize);
            }
        }
        if (listSongsOfMostGenreIds == null) listSongsOfMostGenreIds = new ArrayList<>();
        return listSongsOfMostGenreIds;
    }

    /**
     * Finds the top genre among singer rows (event_id 2, type -2), excluding genres -1 and 16, and
     * returns up to maximumDataSize local singers of that genre.
     */
    private ArrayList<SyrevioDataObject> getListSingersOfMostGenreIds(Context context, AnylisticSqliteDAO anylisticDao, CouchBaseManager mCBManager, int maximumDataSize, boolean isGoodNetwork) {
        //Singers of the most played singer genre
        ArrayList<SyrevioDataObject> listSingerOfMostGenreIds = null;
        ArrayList<EventObject> evenObjectListGenre = anylisticDao.queryListEventObjects(17,
                "SELECT *, count([karaoke_values].[genreid]) as SelectedNumber FROM [karaoke_values] WHERE [karaoke_values].[event_id]=\"2\" and [karaoke_values].type=\"-2\" " +
                        "and [karaoke_values].[genreid]!=\"-1\" and [karaoke_values].[genreid]!=\"16\" " +
                        "GROUP BY [karaoke_values].[genreid] ORDER BY count([karaoke_values].[genreid]) DESC LIMIT %1$s", 1);
        if (evenObjectListGenre != null && evenObjectListGenre.size() > 0) {
            String mostGenreIds = evenObjectListGenre.get(0).getGenreId();
            DBLog.d(TAG, "==========> getListSingersOfMostGenreIds genreId=" + mostGenreIds);
            if (!StringUtils.isEmptyString(mostGenreIds)) {
                listSingerOfMostGenreIds = mCBManager.getDatasOfGenres(-2, mostGenreIds, maximumDataSize);
            }
        } else {
            //Get Most real favorite
            listSingerOfMostGenreIds = getListFavoriteSingers(context, anylisticDao, mCBManager, 150, isGoodNetwork);
        }
        // When there is no singer genre row, the else branch asks getListFavoriteSingers for 150
        // singers, whatever maximumDataSize is.
        if (listSingerOfMostGenreIds == null) listSingerOfMostGenreIds = new ArrayList<>();
        return listSingerOfMostGenreIds;
    }
}
