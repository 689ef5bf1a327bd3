/*
 * Hands out songs from a pool one at a time in random order and keeps the page and genre for the
 * next request. startSuggest resets the page and, on a coin flip, requests either plain songs or
 * songs of a random genre from the data manager's genre list. A request only records the genre and
 * increments the page.
 */
package com.syvitro.playxone.dataMng;

import android.content.Context;

import com.syvitro.playxone.object.GenreObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.settings.SettingManager;

import java.util.List;
import java.util.Random;

public class UpNextOnlineManager {
    private static final String TAG = UpNextOnlineManager.class.getSimpleName();
    private Context mContext;
    private int mNumberSongUpNext;
    private SongObject mOldSongObject;
    private TotalDataManager mTotalDataManager;
    private int mPage;
    private List<SongObject> mListSong;
    private String mGenreId;
    private List<GenreObject> mListGenre;
    private Random mRandom;

    public UpNextOnlineManager(Context context,TotalDataManager totalDataManager){
        mNumberSongUpNext = 10;
        mPage = 0;
        mGenreId = null;
        // The up-next count from settings replaces the value set above.
        mNumberSongUpNext = SettingManager.getUpNext(context);
        mContext = context;
        mTotalDataManager = totalDataManager;
        mOldSongObject = totalDataManager.getPlaySong();
        mListGenre = totalDataManager.getListGenreObjects();
        mRandom = new Random();
    }
    public void startSuggest(int key){
        int random = mRandom.nextInt(1000);
        random = random % 2;
        mPage = 0;

        switch (random) {
            case 0:
                getSuggestSong(key);
                //Suggest Song
                break;
            case 1:
                //Suggest Genre
                if (mListGenre != null) {
                    int count = mListGenre.size();
                    if (count > 0) {
                        int index = mRandom.nextInt(count);
                        getSuggestGenre(key,String.valueOf(mListGenre.get(index).getId()));
                        return;
                    }
                }
                getSuggestSong(key);
                break;
            default:
                getSuggestSong(key);
                break;
        }
    }
    /**
     * A plain song request is a genre request with a null genre.
     */
    private void getSuggestSong(int key){
        getSuggestGenre(key,null);
    }
    private void getSuggestGenre(int key,String genre){
        mPage++;
        mGenreId = genre;

    }
    /**
     * Returns a copy of a random pooled song and removes the original, so each pooled song is
     * handed out once. An empty pool calls startSuggest(50) and returns null; a null pool returns
     * null without a request.
     */
    public SongObject getSongObject(){
        if (mListSong != null) {
            int count = mListSong.size();
            if (count > 0) {
                int index = mRandom.nextInt(count);
                SongObject songObject = mListSong.get(index).cloneSong();
                mListSong.remove(index);
                return songObject;
            }
            //HET DU LIEU PHAI LOAD THEM
            startSuggest(50);
        }
        return null;
    }
}
