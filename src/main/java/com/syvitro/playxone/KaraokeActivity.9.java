package com.syvitro.playxone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.syvitro.playxone.anylistic.SyrevioAnylisticManager;
import com.syvitro.playxone.constants.ICommandConstants;
import com.syvitro.playxone.dataMng.ClientConnectManager;
import com.syvitro.playxone.dataMng.CouchBaseManager;
import com.syvitro.playxone.dataMng.UpNextManager;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.fragment.FragmentKaraokeHome;
import com.syvitro.playxone.fragment.FragmentKaraokeSearch;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.playxone.videoview.SyrevioNormalVideoView;
import com.syvitro.theme.listener.ISyrevioSpeechListener;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class KaraokeActivity extends DBFragmentActivity implements DBFragmentActivity.IDBHDDListener, ISyrevioSpeechListener, ICommandConstants, DBFragmentActivity.ISelectSongListener, DBFragmentActivity.INetworkListener, YouTubePlayer.OnInitializedListener {
    public static final String TAG = KaraokeActivity.class.getSimpleName();
    private SyrevioNormalVideoView mVideoView;
    private boolean wasRestored;
    private int timeOutInit;
    private UpNextManager mUpNextManager;
    private YouTubePlayer youTubePlayer;
    String videoId;
    private boolean isLoadingData;
    public ClientConnectManager mConnectMng;
    public Handler mPreventHandler = new Handler();
    private Handler mHDDCheckError = new Handler();
    public CouchBaseManager mCouchBaseMng;

    FragmentKaraokeHome mFragmentKaraokeHome;

    public void deleteSongObject(final SongObject mSongObject, final boolean infor) {
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                // The removal runs off the UI thread; the client command, toast and fragment
                // callbacks only happen when the song was actually removed.
                if (mTotalDataMng.removeSelectedSong(KaraokeActivity.this, mSongObject)) {
                    // Command 7 is sent to the connected client with the song id, and the same
                    // code 7 is passed to both fragments.
                    mConnectMng.sendCommand(7, mSongObject.getId());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (infor) {
                                showToast(String.format(getString(R.string.info_delete_song_message), mSongObject.getFullName()));
                            }
                            if (mFragmentKaraokeHome != null)
                                mFragmentKaraokeHome.callBackForFragmentHome(mSongObject, 7, 0);
                            FragmentKaraokeSearch fragmentKaraokeSearch = getFragmentSearch();
                            if (fragmentKaraokeSearch != null) {
                                fragmentKaraokeSearch.callBackForFragmentSearch(mSongObject, 7, 0);
                                // The analytics event is only pushed while the search fragment
                                // exists, and any failure in it is swallowed so the UI update
                                // still completes.
                                try {
                                    String nameSong = null;
                                    if (mSongObject != null)
                                        nameSong = mSongObject.getId();
                                    SyrevioAnylisticManager.getInstance().pushEventGroupContast("GROUP_SONG_SELECTION_RELATED", "EVENT_SONG_REMOVE_FROM_PLAYLIST", mTotalDataMng.getPlaySong(), -1, nameSong, null, null, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });

    }

    public void startCheckErrorHDD() {
        // Clearing pending callbacks first means repeated calls restart the 30 second window
        // instead of stacking several checks.
        mHDDCheckError.removeCallbacksAndMessages(null);
        mHDDCheckError.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<SyrevioDataObject> listSuggestSong = mTotalDataMng.getListSuggestSongs();
                ArrayList<SyrevioDataObject> listSuggestSinger = mTotalDataMng.getListSuggestSingers();
                // An empty or null suggestion list for either songs or singers counts as a
                // database error even when the HDD was found.
                boolean mIsError = listSuggestSinger == null || listSuggestSinger.size() == 0 || listSuggestSong == null || listSuggestSong.size() == 0;
                if (!mTotalDataMng.isFindHDDDone() || mIsError) {
                    // timeOutInit only ever grows and is passed to the home fragment, so each
                    // failed check reports a higher count.
                    timeOutInit++;
                    if (mFragmentKaraokeHome != null)
                        mFragmentKaraokeHome.setUpTotalInfo(mTotalDataMng.getListSuggestSongs(), mTotalDataMng.getListSuggestSingers(), mTotalDataMng.getListSuggestGenreObjects(), true, timeOutInit);
                    if (!mTotalDataMng.isFindHDDDone()) {
                        showToastWithLongTimeRunnable(R.string.info_lost_hdd);
                    }
                    if (mIsError) {
                        showToastWithLongTimeRunnable(R.string.info_error_database_hdd);
                    }
                }
            }
        }, 30 * 1000l);
    }

    public void startCheckTimeOutWhenSelectSong(final SongObject mSongObject, final IDBCallback mCallback) {
        ArrayList<SongObject> mListSelected = mTotalDataMng.getListSelectedSongs();
        // The reconnect delay only applies when nothing is queued and isTimeout() reports true;
        // otherwise the song is added at once.
        if (mListSelected == null || mListSelected.size() == 0) {
            if (isTimeout()) {
                showProgressDialogShimmer(R.string.info_reconnect_hdd);
                mPreventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addToPlaying(mSongObject, false, false, mCallback, true);
                    }
                }, 3 * 1000);
                return;
            }
        }
        addToPlaying(mSongObject, false, false, mCallback, true);

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.youTubePlayer = player;
        this.wasRestored = wasRestored;
        SettingManager.setIsYoutubePlayerDevice(getApplicationContext(),true);
        // Loading and listener setup happen only on a fresh player with a video id; a restored
        // player keeps its prior state and gets no new listeners.
        if (!wasRestored && !TextUtils.isEmpty(videoId)) {

            youTubePlayer.loadVideo(videoId);
            // The video is paused right after loading and played again in onVideoStarted.
            youTubePlayer.pause();
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
            youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {
                    Log.d("TAG", "onLoading");
                }

                @Override
                public void onLoaded(String s) {
                    Log.d("TAG", "onLoaded://" + s);
                }

                @Override
                public void onAdStarted() {
                    Log.d("TAG", "onAdStarted");
                }

                @Override
                public void onVideoStarted() {
                    Log.d("TAG", "onVideoStarted");
                    youTubePlayer.play();
                }

                @Override
                public void onVideoEnded() {
                    Log.d("TAG", "onVideoEnded");
                    // The end callback is moved to the UI thread before resetting the player and
                    // advancing, since both touch views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initPlayYoutube(false);
                            onActionNextSong(false, false);
                        }
                    });

                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {

                    Log.e("nhu", "PLAY YOUTUBE onError: " + errorReason.name());
                    Log.d("TAG", "onError://" + errorReason.name());
                    SongObject onMoment = mTotalDataMng.getPlaySong();
                    // Every error reason, including unlisted ones, skips to the next song; the
                    // cases only differ in the logged text and toast code.
                    switch (errorReason) {
                        case UNKNOWN:
                            Log.e("nhu", "PLAY YOUTUBE onError: Y-UNKNOWN ");
                            showToast("Lỗi Y-012");
                            onActionNextSong(false, false);
                            break;
                        case USER_DECLINED_HIGH_BANDWIDTH:
                            Log.e("nhu", "PLAY YOUTUBE onError: Y-bandwith ");
                            showToast("Lỗi Y-013");
                            onActionNextSong(false, false);
                            break;
                        case USER_DECLINED_RESTRICTED_CONTENT:
                            Log.e("nhu", "Y-restrict ");
                            showToast("Lỗi Y-014");
                            onActionNextSong(false, false);
                            break;
                        case INTERNAL_ERROR:
                            Log.e("nhu", "PLAY YOUTUBE onError: Y-internal");
                            showToast("Lỗi Y-005");
                            onActionNextSong(false, false);
                            break;
                        case NETWORK_ERROR:
                            Log.e("nhu", "PLAY YOUTUBE onError:I400 ");
                            showToast("Lỗi Y-006");
                            onActionNextSong(false, false);

                            break;
                        case NOT_PLAYABLE:
                            //const video ko chayj được
                            Log.e("nhu", "PLAY YOUTUBE onError: Y-video ");
                            showToast("Lỗi Y-007");
                            onActionNextSong(false, false);

                            break;
                        case PLAYER_VIEW_NOT_VISIBLE:
                            // kiểm trả lại view nha
                            Log.e("nhu", "PLAY YOUTUBE onError: Y-view ");
                            showToast("Lỗi Y-008");
                            onActionNextSong(false, false);
                            break;
                        case PLAYER_VIEW_TOO_SMALL:
                            Log.e("nhu", "PLAY YOUTUBE onError: Y-small ");
                            showToast("Lỗi Y-009");
                            onActionNextSong(false, false);
                            break;
                        case UNAUTHORIZED_OVERLAY:
                            Log.e("nhu", "PLAY YOUTUBE onError: Y-over ");
                            showToast("Lỗi Y-010");
                            onActionNextSong(false, false);
                            break;
                        case UNEXPECTED_SERVICE_DISCONNECTION:
                            Log.e("nhu", "PLAY YOUTUBE onError: Y-API ");
                            showToast("Lỗi Y-011");
                            onActionNextSong(false, false);
                            break;
                        default:
                            onActionNextSong(false, false);
                            break;

                    }

                }
            });
            youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onPlaying() {
                    DBLog.d("TAG", "onPlaying");
                }

                @Override
                public void onPaused() {
                    DBLog.d("TAG", "onPaused");
                }

                @Override
                public void onStopped() {
                    DBLog.d("TAG", "onStopped");
                }

                @Override
                public void onBuffering(boolean b) {
                    DBLog.d("TAG", "onBuffering: " + b);
                }

                @Override
                public void onSeekTo(int i) {
                    DBLog.d("TAG", "onSeekTo: " + i);
                }
            });
        }

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // A failed player init is handled like a playback error: the player is reset and the next
        // song is started.
        initPlayYoutube(false);
        showToast("Link Video ERROR I405 + " + errorReason);
        onActionNextSong(false, false);

    }

    final void autoCheckProxy() {
    }

    class CommondComtrolBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // switch on a String throws NullPointerException when the intent has no action.
                switch (intent.getAction()) {
                    case "action.ACTION_SPEECH_TO_TEXT":
                        getSpeechToText(context, intent);
                        break;
                    case "action.ACTION_STOP_ANIMATION_SPEECH":
                        break;
                }
            }
        }

        private Handler mHandler=new Handler();
        private Runnable mRunnable=new Runnable() {
            @Override
            public void run() {
                try {
                    float randomRms= radonRmsdb();
                    DBLog.e(TAG,"=========>rmsdbRD: "+randomRms);
                    if(randomRms>0){
                        FragmentKaraokeSearch fragment= (FragmentKaraokeSearch) getSupportFragmentManager().findFragmentByTag("TAG_KARAOKE_DETAIL");
                        if(fragment!=null){
                            fragment.updateAnim(randomRms);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The runnable reposts itself every 50 ms, so the fake level animation keeps
                // running until stopRandomRmsdb removes it on codes 309, 305 or 306.
                startRandom();
            }
        };
        private void getSpeechToText(Context context, Intent intent) {
            int keyCommand = intent.getIntExtra("KEY_COMMAND_SPEECH", 0);
            String dataSpeech;
            // A missing KEY_COMMAND_SPEECH extra defaults to 0 and is ignored; codes not listed
            // below are ignored too.
            if (keyCommand != 0) {
                DBLog.e(TAG, "keyCommand: " + keyCommand);
                switch (keyCommand) {
                    case 301:
                        KaraokeActivity.this.onBeginningOfSpeech();
                        break;
                    case 300:
                        KaraokeActivity.this.onReadyForSpeech();
                        // A second 300 without a stop in between posts the runnable again, giving
                        // two loops; removeCallbacks later clears every queued copy.
                        startRandom();
                        break;
                    case 304:
                        KaraokeActivity.this.onEndOfSpeech();
                        break;
                    case 309:
                        stopRandomRmsdb();
                        break;
                    case 305:
                        dataSpeech = intent.getStringExtra("KEY_DATA_SPEECH");
                        if (StringUtils.isNumber(dataSpeech)) {
                            // The error code is parsed only when StringUtils.isNumber accepts the
                            // text; the animation is stopped either way.
                            KaraokeActivity.this.onError(Integer.parseInt(dataSpeech));
                        }
                        stopRandomRmsdb();
                        break;
                    case 306:
                        dataSpeech = intent.getStringExtra("KEY_DATA_SPEECH");
                        if (!StringUtils.isEmptyString(dataSpeech)) {
                            KaraokeActivity.this.onResults(dataSpeech);
                        }
                        stopRandomRmsdb();
                        break;
                }

            }
        }

        private float radonRmsdb(){
            Random random=new Random();
            // nextFloat is in [0, 1), so the fake level lies in [-3, 11); for example 0.5 gives -3
            // + 7 = 4. Roughly 3 in 14 values are not positive and skip the animation update.
            return -3+random.nextFloat()*(14);
        }
        private void startRandom(){
            try {
                if(mHandler!=null)
                    mHandler.postDelayed(mRunnable, 50);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        private void stopRandomRmsdb(){
            try {
                if(mHandler!=null)
                    mHandler.removeCallbacks(mRunnable);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    private void checkTimeOutWhenRemote(final IDBCallback mCallback) {
        ArrayList<SongObject> mListSelected = mTotalDataMng.getListSelectedSongs();
        // Same guard as startCheckTimeOutWhenSelectSong, but it runs the caller's action instead
        // of adding a song.
        if (mListSelected == null || mListSelected.size() == 0) {
            if (isTimeout()) {
                showProgressDialogShimmer(R.string.info_reconnect_hdd);
                mPreventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null)
                            mCallback.onAction();
                    }
                }, 3 * 1000);
                return;
            }
        }
        if (mCallback != null)
            mCallback.onAction();
    }

    private void allowSuggestAgain() {
        // Suggestions are re-enabled only when auto next song is on and the up next manager
        // exists.
        if (SettingManager.getAutoNextSong(this) && mUpNextManager != null) {
            mUpNextManager.setAllowSuggest(true);
        }
    }

    private void updateStateButtonForClient() {
        try {
            if (mConnectMng.isConnect()) {
                JSONObject mJsonObjectTotal = new JSONObject();
                int mPlayStatus;
                // Play status is sent as 1 when playing and -1 otherwise, never 0.
                mPlayStatus = mVideoView.isPlaying() ? 1 : -1;
                mJsonObjectTotal.put("play", mPlayStatus);
                // The current track index of the video view is sent under the key lip.
                int orgVol = mVideoView.getCurrentTrackIndex();
                mJsonObjectTotal.put("lip", orgVol);

                int mPitch = mTotalDataMng.getCurrentPitch();
                mJsonObjectTotal.put("tone", mPitch);
                String mCompress = StringUtils.compress(mJsonObjectTotal.toString());
                // The state is sent as command 1 only when compression produced a non-empty
                // string; any exception, including from a missing view, is swallowed.
                if (!StringUtils.isEmptyString(mCompress)) {
                    mConnectMng.sendCommand(1, mCompress);
                }

                DBLog.d(TAG, "==============>mJsonObjectTotal=" + mJsonObjectTotal.toString());


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startSelectSongForTest() {
        ArrayList<SongObject> mListSelected = mTotalDataMng.getListSelectedSongs();
        // Test mode only starts when the HDD has been found, no data load is running, the local
        // database is initialised and the play queue is empty; any other state leaves the queue
        // alone.
        if (mTotalDataMng.isFindHDDDone() && !isLoadingData && mCouchBaseMng.isInitDone() && (mListSelected == null || mListSelected.size() == 0)) {
            DBLog.d(TAG, "==========>start for test mode");
            DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<SyrevioDataObject> mListDatas = mCouchBaseMng.getNewestDatas(-1, 91);
                    DBLog.d(TAG, "==============>startSelectSongForTest mListDatas=" + (mListDatas != null ? mListDatas.size() : 0));
                    if (mListDatas != null && mListDatas.size() > 0) {
                        ArrayList<SongObject> list = new ArrayList<>();
                        // The empty list is installed before it is filled, so anything reading the
                        // selected songs during the loops sees a partly built list rather than the
                        // old one.
                        mTotalDataMng.setListSelectedSongs(list);
                        for (SyrevioDataObject mSyrevio : mListDatas) {
                            // Each result is cast to SongObject; a non-song row from
                            // getNewestDatas would throw ClassCastException here and stop the
                            // whole test selection.
                            list.add((SongObject) mSyrevio);
                        }
                        //get for dj
                        ArrayList<SyrevioDataObject> mListGenres = mCouchBaseMng.getDatasOfGenres(-1, String.valueOf(3), 10);
                        DBLog.d(TAG, "==============>startSelectSongForTest mListGenresDj=" + (mListGenres != null ? mListGenres.size() : 0));
                        if (mListGenres != null && mListGenres.size() > 0) {
                            for (SyrevioDataObject mSyrevio : mListGenres) {
                                list.add((SongObject) mSyrevio);
                            }
                        }
                        onActionNextSong(false, false);
                    }
                }
            });
        }
    }

}
