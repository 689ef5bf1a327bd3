/*
 * Picks the next song to auto-play after one finishes, rotating among three sources: songs of the
 * previous song's genre, a suggest list or the newest songs, and song and singer lists built from
 * favorites in the analytics database. startSuggest checks the settings and the per-source
 * counters, then hands a source type to suggestBaseOnType. That method works on a background
 * executor and falls back to newest songs when a source yields nothing. A chosen song is counted
 * in totalVideo and given to the listener on the main thread. The first delivery starts a
 * 30-second Handler loop that loads the favorite lists and the most-played genre.
 */
package com.syvitro.playxone.dataMng;

import android.os.Handler;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.anylistic.AnylisticSqliteDAO;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.SingerObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.playxone.suggest.ISuggestConstants;
import com.syvitro.playxone.suggest.SuggestManager;
import com.syvitro.playxone.suggest.SuggestObject;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.util.ArrayList;
import java.util.Random;

public class UpNextManager implements ISyrevioConstants, ISuggestConstants {
    // constant ---------

    public static final String TAG = UpNextManager.class.getSimpleName();
    /**
     * Passed as both size arguments to suggestBaseOnFavorite when the favorite-based song and
     * singer lists are loaded.
     */
    public static final int MAX_DATA_FAVORITE = 80;
    /**
     * Page size passed to getDatasOfGenres for each genre pick; one of the returned songs is then
     * chosen at random.
     */
    public static final int MAX_ITEM_PER_PAGE = 3;

    // variable ---------
    private boolean isAllowSuggest = true;
    private DBFragmentActivity mContext;
    private SongObject mOldSongObject;
    private boolean isTestMode;
    private boolean isDestroy;
    private boolean isFirstTime;

    // value
    private int totalVideo;
    /**
     * Genre of the current genre run; it is kept between calls so consecutive genre picks stay in
     * one genre until countGenre returns to 0.
     */
    private String songGenreId;
    /**
     * Most-played genre read from analytics, used when the previous song has no usable genre.
     */
    private String suggestGenreId;
    /**
     * Each count is the number of picks taken from that source in the current cycle, and each
     * mMaxTimeSuggest value is that source's budget; genre and newest set their count to the
     * budget on failure, while AI adds one whether or not it finds a song.
     */
    private int countGenre;
    private int mMaxTimeSuggestGenre = 5; // default
    private int countNewest;
    private int mMaxTimeSuggestNewest = 3; // default
    private int countAI;
    private int mMaxTimeSuggestAI = 2; // default

    private CouchBaseManager mCouchBaseManager;
    /**
     * Created on the constructing thread and used only for the 30-second data-loading loop.
     */
    private Handler mHandler = new Handler();
    private Random mRandom;
    private OnSuggestListener suggestListener;
    private SuggestManager mSuggestMng;
    /**
     * Filled by startGetDataFromAnylistic and read by startSuggestAI; null before the first load
     * and after every reset.
     */
    private ArrayList<SyrevioDataObject> listSingerObjects;
    private ArrayList<SyrevioDataObject> listSongObjects;

    public UpNextManager(DBFragmentActivity mContext, CouchBaseManager mCouchBaseManager, OnSuggestListener suggestListener) {
        this.mContext = mContext;
        this.mCouchBaseManager = mCouchBaseManager;
        this.suggestListener = suggestListener;
        mRandom = new Random();
        mSuggestMng = SuggestManager.getInstance();
        isTestMode = TotalDataManager.getInstance().isTestMode();

    }

    /**
     * Takes one source per call in fixed priority: genre while its budget lasts and a genre id is
     * known, then newest, then AI. With the default budgets 5/3/2, five genre picks are followed
     * by three newest and two AI picks, and the next call resets everything and suggests nothing.
     */
    public void startSuggest(SongObject oldSongObject) {
        // The auto-next setting being off, destruction, a disallowed state and test mode each
        // suppress any suggestion.
        if (!SettingManager.getAutoNextSong(mContext) || isDestroy || !isAllowSuggest || isTestMode) {
            return;
        }
        DBLog.d(TAG, "=======>countGenre=" + countGenre + "==>countNewest=" + countNewest + "==>countAI=" + countAI);
        // Reaching the up-next count or exhausting all three budgets ends the cycle: the counters
        // and loaded data are cleared and this call suggests nothing.
        if (totalVideo >= SettingManager.getUpNext(mContext) || (countGenre >= mMaxTimeSuggestGenre && countNewest >= mMaxTimeSuggestNewest && countAI >= mMaxTimeSuggestAI)) {
            countGenre = 0;
            countNewest = 0;
            countAI = 0;
            resetDataAI();
            return;
        }

        mOldSongObject = oldSongObject;
        // The genre is taken from the previous song at the start of a genre run, or whenever the
        // stored id is empty or "-1".
        if (StringUtils.isEmptyString(songGenreId) || songGenreId.equalsIgnoreCase("-1") || countGenre == 0) {
            songGenreId = (mOldSongObject != null ? mOldSongObject.getGenreId() : null);
        }

        // When the previous song has no usable genre, the analytics genre is used; that id may be
        // null as well, and then the genre step is skipped.
        if (StringUtils.isEmptyString(songGenreId) || songGenreId.equalsIgnoreCase("-1")) {
            songGenreId = suggestGenreId;
        }

        if (!StringUtils.isEmptyString(songGenreId)) {
            DBLog.d(TAG, "=============>countGenre=" + countGenre + "===>mMaxTimeSuggestGenre=" + mMaxTimeSuggestGenre);
            if (countGenre < mMaxTimeSuggestGenre) {
                suggestBaseOnType(17, songGenreId);
                return;
            }
        }
        DBLog.d(TAG, "=============>countNewest=" + countNewest + "===>mMaxTimeSuggestNewest=" + mMaxTimeSuggestNewest);
        if (countNewest < mMaxTimeSuggestNewest) {
            suggestBaseOnType(20);
            return;
        }

        DBLog.d(TAG, "=============>countAI=" + countAI + "===>mMaxTimeSuggestAI=" + mMaxTimeSuggestAI);
        if (countAI < mMaxTimeSuggestAI) {
            suggestBaseOnType(22);
            return;
        }

        // This point is reached only when the newest and AI budgets are used and no genre id is
        // known, because a spent genre budget would already have ended the cycle above; newest is
        // tried once more.
        if (countNewest > mMaxTimeSuggestNewest) {
            countNewest = 0;
        }

        suggestBaseOnType(20);

    }

    private void suggestBaseOnType(final int type) {
        suggestBaseOnType(type, null);
    }

    // type 17: genre, 20: newest, 22: AI
    private void suggestBaseOnType(final int type, final String genreId) {
        if (isDestroy) {
            return;
        }
        // The database reads run off the calling thread; every branch ends in a newest pick when
        // its own source finds no song.
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                if (type == 17) {
                    if (startSuggestGenres(genreId)) {
                        return;
                    }
                    // After a failed genre pick, AI is tried only once the newest budget is spent,
                    // so newest keeps its place ahead of AI.
                    if (countNewest >= mMaxTimeSuggestNewest) {
                        if (startSuggestAI()) {
                            return;
                        }
                    }
                } else if (type == 22) {
                    if (startSuggestAI()) {
                        return;
                    }
                }

                startSuggestNewest();

            }
        });
    }

    /**
     * Prefers the shared suggest list from mTotalDataMng, and queries the 150 newest songs only
     * when that list is null or empty.
     */
    private boolean startSuggestNewest() {
        if (mCouchBaseManager == null || isDestroy) {
            return false;
        }
        ArrayList<SyrevioDataObject> listSuggestSongs = mContext.mTotalDataMng.getListSuggestSongs();
        if (listSuggestSongs == null || listSuggestSongs.size() == 0) {
            listSuggestSongs = mCouchBaseManager.getNewestDatas(-1, 0, 150);

        }
        if (checkSongBeforePlay(listSuggestSongs)) {
            countNewest++;
            return true;
        } else {
            // A failure uses up the newest budget so that later calls move on to AI.
            countNewest = mMaxTimeSuggestNewest;
        }
        return false;
    }

    /**
     * Ids are compared case-insensitively; an exception, such as one from a null id, counts as no
     * conflict.
     */
    private boolean checkConflict(SongObject song) {
        try {
            if (mOldSongObject != null && song != null && mOldSongObject.getId().equalsIgnoreCase(song.getId())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true once a song has been sent. It returns false for a null or empty list, or when
     * the picked element is not a SongObject, because the ClassCastException is caught here.
     */
    private boolean checkSongBeforePlay(final ArrayList<SyrevioDataObject> listSong) {
        try {
            if (listSong != null && listSong.size() > 0) {
                int size = listSong.size();
                int ramdomNumber = mRandom.nextInt(size);
                SongObject song = (SongObject) listSong.get(ramdomNumber);
                if (!checkConflict(song)) {
                    sendSuggestSong(song);
                } else { // check next if have conflict
                    // On a clash with the previous song the next index is used, wrapping from last
                    // to first: with size 3, index 2 becomes 0.
                    ramdomNumber = ramdomNumber == (size - 1) ? 0 : ramdomNumber + 1;
                    sendSuggestSong((SongObject) listSong.get(ramdomNumber));
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private boolean startSuggestGenres(String genreId) {
        if (mCouchBaseManager == null || isDestroy) {
            return false;
        }

        if (StringUtils.isEmptyString(genreId)) {
            return false;
        }
        // countGenre and MAX_ITEM_PER_PAGE are both passed, so each pick in a genre run sends a
        // different count with the same page size.
        final ArrayList<SyrevioDataObject> listSongObjects = mCouchBaseManager.getDatasOfGenres(-1, genreId, countGenre, MAX_ITEM_PER_PAGE);
        if (checkSongBeforePlay(listSongObjects)) {
            countGenre++;
            return true;
        } else {
            // A genre with no songs ends the genre run until the counters are reset.
            countGenre = mMaxTimeSuggestGenre;
        }
        return false;
    }

    /**
     * A coin flip from nextInt(1000) chooses either the favorite song list or a random favorite
     * singer. For a singer, mMaxTimeSuggestAI / 2 of their songs are fetched, which is 1 with the
     * default budget of 2.
     */
    private boolean startSuggestAI() {
        try {
            if (mCouchBaseManager == null || isDestroy) {
                return false;
            }
            int ramdomNumber = mRandom.nextInt(1000);
            if (ramdomNumber % 2 == 0) { // get song
                DBLog.d(TAG, "=====>listSongObjects =" + (listSongObjects != null ? listSongObjects.size() : 0));
                if (checkSongBeforePlay(listSongObjects)) {
                    countAI++;
                    return true;
                }

            } else { // get singer
                DBLog.d(TAG, "=====>listSingerObjects =" + (listSingerObjects != null ? listSingerObjects.size() : 0));
                if (listSingerObjects != null && listSingerObjects.size() > 0) {
                    int size = listSingerObjects.size();
                    ramdomNumber = mRandom.nextInt(size);
                    SingerObject singer = (SingerObject) listSingerObjects.get(ramdomNumber);
                    if (singer != null && !StringUtils.isEmptyString(singer.getId())) {
                        String singerId = singer.getId();
                        ArrayList<SyrevioDataObject> list = mCouchBaseManager.getSongOfSingers(singerId, (mMaxTimeSuggestAI / 2));
                        if (checkSongBeforePlay(list)) {
                            countAI++;
                            return true;
                        }
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // countAI also advances on failure, so repeated empty AI attempts still bring the AI phase
        // to an end.
        countAI++;
        return false;
    }


    /**
     * Runs on a background executor from startInitData. The analytics DAO is closed in finally
     * even when a step throws.
     */
    private void startGetDataFromAnylistic() {
        if (mSuggestMng != null) {
            AnylisticSqliteDAO mAnylisticSqliteDAO = AnylisticSqliteDAO.getInstance(mContext);
            try {
                mAnylisticSqliteDAO.open();

                SuggestObject mSuggestObject = mSuggestMng.suggestBaseOnFavorite(mContext, mAnylisticSqliteDAO, mCouchBaseManager, MAX_DATA_FAVORITE, MAX_DATA_FAVORITE);
                if (mSuggestObject != null) {
                    listSongObjects = mSuggestObject.getListSongObjects();
                    listSingerObjects = mSuggestObject.getListSingerObjects();
                    DBLog.d(TAG, "=========>listSongObjects=" + (listSongObjects != null ? listSongObjects.size() : null));
                    DBLog.d(TAG, "=========>listSingerObjects=" + (listSingerObjects != null ? listSingerObjects.size() : null));
                }
                suggestGenreId = mSuggestMng.getMostPlayedGenreId(mAnylisticSqliteDAO);
                // With no usable genre from either the previous song or analytics, the genre
                // budget is marked as used so that startSuggest goes straight to newest.
                if ((StringUtils.isEmptyString(songGenreId) || songGenreId.equalsIgnoreCase("-1")) && (StringUtils.isEmptyString(suggestGenreId) || suggestGenreId.equalsIgnoreCase("-1"))) {
                    countGenre = mMaxTimeSuggestGenre;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mAnylisticSqliteDAO != null) {
                    try {
                        mAnylisticSqliteDAO.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * totalVideo is counted on the calling thread before the hand-off, and the listener receives
     * the song on the main thread with its suggestion flag set.
     */
    private void sendSuggestSong(final SongObject songObject) {
        if (isDestroy) {
            return;
        }
        DBLog.d(TAG, "===========>sendSuggestSong=" + (songObject != null ? songObject.getFullName() : null));
        totalVideo++;
        DBExecutorSupplier.getInstance().forMainThreadTasks().execute(new Runnable() {
            @Override
            public void run() {
                if (suggestListener != null) {
                    songObject.setSuggestSong(true);
                    suggestListener.onSuggest(songObject);
                }
                // The first delivery after construction or after stopSuggest starts the
                // data-loading loop.
                if (!isFirstTime) {
                    isFirstTime = true;
                    startInitData();
                }
            }
        });
    }

    /**
     * Clears only the analytics-derived data and the delivered count; callers reset the source
     * counters themselves.
     */
    private void resetDataAI() {
        suggestGenreId = null;
        totalVideo = 0;
        try {
            if (listSingerObjects != null) {
                listSingerObjects.clear();
                listSingerObjects = null;
            }
            if (listSongObjects != null) {
                listSongObjects.clear();
                listSongObjects = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isDestroy makes queued background tasks and pending sends return early.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mRandom = null;
        suggestListener = null;
        isDestroy = true;
        resetDataAI();
    }

    /**
     * Removing pending callbacks first keeps at most one loop scheduled.
     */
    private void startInitData() {
        mHandler.removeCallbacksAndMessages(null);
        // after the delay, reload listSongObjects and listSingerObjects if they are missing
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Data is reloaded only while no AI pick has happened in this cycle and a list
                    // is missing. After loading, the next 30-second round is scheduled back on the
                    // main thread.
                    if (countAI == 0 && (listSingerObjects == null || listSongObjects == null)) {
                        resetDataAI();
                        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                startGetDataFromAnylistic();
                                DBExecutorSupplier.getInstance().forMainThreadTasks().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        startInitData();
                                    }
                                });
                            }
                        });

                    } else {
                        startInitData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 30 * 1000);


    }

    /**
     * Suggestion stays off until setAllowSuggest(true) is called; clearing isFirstTime lets the
     * next delivered song restart the loop.
     */
    public void stopSuggest() {
        isAllowSuggest = false;
        isFirstTime = false;
        mHandler.removeCallbacksAndMessages(null);
        countGenre = 0;
        countNewest = 0;
        countAI = 0;
        resetDataAI();
    }

    /**
     * Splits the up-next count into budgets: genre gets half (rounded down), AI gets half of
     * genre, and newest gets the rest. For example, 10 gives 5, 2 and 3; 7 gives 3, 1 and 3; 1
     * gives 0, 0 and 1. A count of zero or less turns suggestion off.
     */
    public void calculateAgainMax() {
        int numberUpNext = SettingManager.getUpNext(mContext);
        if (numberUpNext > 0) {
            mMaxTimeSuggestGenre = numberUpNext / 2;
            mMaxTimeSuggestAI = mMaxTimeSuggestGenre / 2;
            mMaxTimeSuggestNewest = numberUpNext - mMaxTimeSuggestGenre - mMaxTimeSuggestAI;
        } else {
            isAllowSuggest = false;
        }
    }

    public void setAllowSuggest(boolean allowSuggest) {
        isAllowSuggest = allowSuggest;
    }

    /**
     * Called on the main thread with each suggested song.
     */
    public interface OnSuggestListener {
        public void onSuggest(SongObject suggestSongObject);
    }
}
