/*
 * Deletes the songs selected in the shared data manager, along with their media and image files,
 * and can also delete the current singer, with a voice search that feeds recognized text into the
 * home fragment's search. Key presses flow through onKeyDown in a fixed priority: a running
 * delete, the confirm fragment, the search keys, the home fragment, then Back. startDelete works
 * on a background executor and posts its final UI changes back to the main thread. Speech status
 * reaches the same handlers both from the speech object's callbacks and from broadcast commands,
 * which also drive a simulated level animation.
 */
package com.syvitro.playxone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitro.playxone.dataMng.CouchBaseManager;
import com.syvitro.playxone.dataMng.VoiceSearchManager;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.fragment.FragmentDeleteConfirm;
import com.syvitro.playxone.fragment.FragmentDeleteHome;
import com.syvitro.playxone.object.BaiduSpeechObject;
import com.syvitro.playxone.object.GoogleSpeechObject;
import com.syvitro.playxone.object.SyrevioAbstractSpeechObject;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.SingerObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.settings.SettingManager;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;
import com.syvitro.theme.listener.ISyrevioSpeechListener;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

/**
 * Screen for deleting selected songs and singers from local storage and the Couchbase database,
 * with voice search to filter the list. Voice status arrives both through ISyrevioSpeechListener
 * callbacks and through broadcasts handled by CommondComtrolBroadCast.
 */
public class DeleteActivity extends DBFragmentActivity implements ISyrevioSpeechListener {
    private static final String TAG = DeleteActivity.class.getSimpleName();
    private FrameLayout mFrameLayout;
    private VoiceSearchManager mVoiceManager;
    // Control voice search
    private CommondComtrolBroadCast mComtrolBroadCast;
    private SyrevioAbstractSpeechObject mSyrevioSpeechObject;
    /**
     * Posts the delayed level-animation updates from onRmsChanged, and is cleared in onDestroy so
     * no queued update runs after the activity is gone.
     */
    private Handler mAnimVoiceHandler = new Handler();
    /**
     * Guards against starting recognition again while the search key stays held; onKeyUp clears
     * it, so each new press can start voice once.
     */
    private boolean isCheckingVoice;
    /**
     * Opened in onCreate and closed in onDestroy; it is passed into deleteSongObject for every
     * document deletion.
     */
    public CouchBaseManager mCouchBaseManager;
    private FragmentDeleteHome mFragmentDeleteHome;
    private LinearLayout mLayoutProgressBar;
    private GoogleProgressBar mGoogleProgressBar;
    private TextView mTvBuffering;
    /**
     * Set by the first onPause and never cleared here, so onResume forwards to the voice manager
     * only after the activity has been paused at least once.
     */
    private boolean isPausing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete);
        createUI();
        mCouchBaseManager = new CouchBaseManager();
        // The database must be open before any delete runs, because startDelete and the delete
        // helpers use this manager directly.
        mCouchBaseManager.openDatabase(this, SettingManager.getMainDirectory(this));
        // Only KaraokeActivity runs the heartbeat that sets isGoodNetwork; its tick counts online
        // as a good network, and the newest list reads the flag from this activity.
        isGoodNetwork = ApplicationUtils.isOnline(this);
        createArrayFragment();
        // The home fragment comes from the layout and may be null, which is why nearly every
        // method checks it before use.
        mFragmentDeleteHome = (FragmentDeleteHome) getSupportFragmentManager().findFragmentById(R.id.fragment_delete_home);
        initVoice();
    }

    private void createUI(){
        mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar1);
        mGoogleProgressBar = (GoogleProgressBar) findViewById(R.id.progressBar1);
        mTvBuffering = (TextView) findViewById(R.id.tv_buffering);
        mTvBuffering.setTypeface(mTypefaceNormal);
        mFrameLayout = (FrameLayout) findViewById(R.id.layout_container);
        mFrameLayout.setOnTouchListener(mListenerFrameLayoutTouch);
        mComtrolBroadCast = new CommondComtrolBroadCast();
        // Register broadcast to receive status of voice search
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.ACTION_SPEECH_TO_TEXT");
        filter.addAction("action.ACTION_STOP_ANIMATION_SPEECH");
        registerReceiver(mComtrolBroadCast, filter);
    }

    private void initVoice() {
        // Any language code containing "BAI" selects the Baidu recognizer, and every other code
        // selects Google; onReadyForSpeech and onBeginningOfSpeech repeat the same test.
        if (!SettingManager.getLanguageCode(this).contains("BAI")) {
            mSyrevioSpeechObject = new GoogleSpeechObject(this, this);
        } else {
            mSyrevioSpeechObject = new BaiduSpeechObject(this, this);
        }

        mVoiceManager = new VoiceSearchManager();
        mVoiceManager.initVoiceSearch(this, mSyrevioSpeechObject, getExtraLanguageCode(SettingManager.getLanguageCode(this)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the voice manager on the first resume after onCreate, when initVoice has only just
        // set it up.
        if (isPausing) {
            if (mVoiceManager != null) {
                mVoiceManager.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPausing = true;
        if (mVoiceManager != null) {
            // Resets voice state on every pause, so recognition does not carry on while the screen
            // is hidden.
            mVoiceManager.onResetState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mComtrolBroadCast != null) {
            unregisterReceiver(mComtrolBroadCast);
            // Also stops the receiver's self-rescheduling random-level runnable, which would
            // otherwise keep posting every 50 ms.
            mComtrolBroadCast.stopRandomRmsdb();
        }

        if (mSyrevioSpeechObject != null) {
            mSyrevioSpeechObject.onDestroy();
        }

        if (mVoiceManager != null) {
            mVoiceManager.onDestroy();
        }

        if (mAnimVoiceHandler != null) {
            mAnimVoiceHandler.removeCallbacksAndMessages(null);
        }
        // Close database couchbase
        if (mCouchBaseManager != null) {
            mCouchBaseManager.closeDatabase();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the progress layout is visible (a delete is running), every key is consumed and
        // ignored, so Back cannot finish the activity mid-delete.
        if(checkDeleting()) {
            return true;
        }

        FragmentDeleteConfirm fragmentDeleteConfirm = getFragmentDeleteConfirm();
        if (fragmentDeleteConfirm != null) {
            // When the confirm fragment is showing, it receives every key and its result is
            // returned, so the search keys and Back are not handled here.
            return fragmentDeleteConfirm.onKeyDown(keyCode, event);
        }

        // The search key and key code 145 both start voice search and are always consumed.
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == 145) {
            onLongPressToStartVoice();
            return true;
        }
        if (mFragmentDeleteHome != null) {
            boolean isDown = mFragmentDeleteHome.onKeyDown(keyCode, event);
            if (isDown) {
                return true;
            }
        } else {
            // This branch runs only when mFragmentDeleteHome is null, so the null check skips
            // the call.
            if(mFragmentDeleteHome != null && mFragmentDeleteHome.isDBVisibleFragment()) {
                boolean isDown = mFragmentDeleteHome.onKeyDown(keyCode, event);
                if (isDown) {
                    return true;
                }
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFragmentDeleteHome != null) {
                // The home fragment is torn down before finish() when Back reaches this point.
                mFragmentDeleteHome.onDestroy();
            }
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        isCheckingVoice = false;
        return super.onKeyUp(keyCode, event);
    }

    private void onLongPressToStartVoice() {
        // Voice search is ignored until the data manager reports its storage scan is done.
        if (mTotalDataMng.isFindHDDDone()) {
            if (!isCheckingVoice) {
                isCheckingVoice = true;
                if (mFragmentDeleteHome == null) {
                    // With no home fragment, the offline message is set but goToSearch still runs;
                    // its startVoice call then returns false and the fragment opens anyway.
                    if (!ApplicationUtils.isOnline(this)) {
                        setTextVoiceStatus(R.string.info_lose_internet);
                    }
                    goToSearch();
                } else {
                    boolean isStart = startVoice(false);
                    if (isStart) {
                        setTextVoiceStatus(R.string.title_preparing);
                        mFragmentDeleteHome.setStatusWhenStartingVoice();

                    }
                }
                // Always called with false, so the container background is reset to transparent.
                updateBackground(false);
            }
        }
    }

    public void goToSearch() {
        startVoice(false);
        // Opens the home fragment with type 69 under the bundle key "t".
        goToSearch(69);
    }

    private void goToSearch(int type) {
        // Does nothing while a home fragment is already held, so the fragment is not added twice.
        if (mFragmentDeleteHome == null) {
            mTotalDataMng.cloneListSuggestSongInSearch();
            mFrameLayout.setBackgroundColor(Color.TRANSPARENT);
            Bundle bundle = new Bundle();
            bundle.putInt("t", type);
            goToFragment("TAG_DELETE_HOME", R.id.layout_container, FragmentDeleteHome.class.getName(),
                    R.id.fragment_delete_home, bundle);
        }
    }

    public void goToConfirm(int sizeDelete) {
        Bundle bundle = new Bundle();
        // Hands the number of items to delete to the confirm fragment under "key_delete_size".
        bundle.putInt("key_delete_size", sizeDelete);
        goToFragment("TAG_DELETE_CONFIRM", R.id.layout_container, FragmentDeleteConfirm.class.getName(),
                R.id.fragment_delete_home, bundle);
    }

    public FragmentDeleteConfirm getFragmentDeleteConfirm() {
        return (FragmentDeleteConfirm) getSupportFragmentManager().findFragmentByTag("TAG_DELETE_CONFIRM");
    }

    /**
     * Synchronized so that two starts cannot overlap. Offline, it shows the lost-internet status
     * and returns false without touching the voice manager.
     */
    private synchronized boolean startVoice(boolean isGiveUp) {
        if (ApplicationUtils.isOnline(this)) {
            return mVoiceManager.startRecognition(this, isGiveUp);
        } else {
            setTextVoiceStatus(R.string.info_lose_internet);
        }
        return false;
    }

    public void stopVoice() {
        // Any exception here, including from a voice manager that was never set, is caught and
        // printed, so stopping never throws to callers.
        try {
            mVoiceManager.stopRecognition();
            setEnableRecord(false);
            // reset button voice
            if (mFragmentDeleteHome != null) {
                mFragmentDeleteHome.resetRadius();
            }
            // Clearing the hint text ends the status sequence that the speech callbacks set.
            setTextVoiceStatus("");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Callback from Interface Recognition Voice

    @Override
    public void onResults(String results) {
        if (mFragmentDeleteHome != null) {
            if (!TextUtils.isEmpty(results)) {
                // Upper-casing with Locale.US keeps the result the same whatever the device
                // locale, avoiding locale-specific case rules such as Turkish dotted and dotless
                // i. Empty results leave the search unchanged, but recognition is still stopped.
                mFragmentDeleteHome.setDataSearch(results.toUpperCase(Locale.US));
            }
        }
        stopVoice();
    }

    /**
     * @param rmsDB : Power of sound
     */
    @Override
    public void onRmsChanged(final float rmsDB) {
        // Levels of zero or below are dropped; each positive level reaches the fragment's
        // animation after a 50 ms delay.
        if (rmsDB > 0) {
            mAnimVoiceHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mFragmentDeleteHome != null) {
                        mFragmentDeleteHome.updateAnim(rmsDB);
                    }
                }
            }, 50);
        }

    }
    @Override
    public void onError(int error) {
        stopVoice();
        setTextVoiceStatus(getString(R.string.info_recognize_error));
    }

    @Override
    public void onReadyForSpeech() {
        if (!SettingManager.getLanguageCode(this).contains("BAI")) {
            // For Google, recording is marked enabled as soon as the recognizer is ready; for
            // Baidu this waits until onBeginningOfSpeech, so exactly one of the two callbacks
            // enables it.
            setEnableRecord(true);
        }
        setTextVoiceStatus(R.string.title_please_say);
        if (mFragmentDeleteHome != null) {
            mFragmentDeleteHome.showHideControlWhenStartRecoginizing();
        }
    }

    @Override
    public void onBeginningOfSpeech() {
        if (SettingManager.getLanguageCode(this).contains("BAI")) {
            setEnableRecord(true);
        }
        setTextVoiceStatus(R.string.title_listening);
    }

    @Override
    public void onEndOfSpeech() {
        setTextVoiceStatus(R.string.title_anylistic);
    }
    // End Voice

    @Override
    public boolean isChecking() {
        // A successful back-stack pop is reported as handled; otherwise the parent's check
        // decides.
        if(backStack(null)){
            return true;
        }
       return super.isChecking();
    }

    private void setTextVoiceStatus(int status) {
        setTextVoiceStatus(getString(status));
    }

    private void setTextVoiceStatus(String status) {
        if (mFragmentDeleteHome != null) {
            mFragmentDeleteHome.setTextHintStatus(status);
        }
    }

    private void updateBackground(boolean isCheckingVoice) {
        if (isCheckingVoice) {
            mFrameLayout.setBackgroundColor(getResources().getColor(R.color.alpha_black));
        } else {
            mFrameLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void showLoadingBuffering(boolean isShow) {
        // The progress layout's visibility also serves as the "deleting" flag read by
        // checkDeleting.
        mLayoutProgressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mGoogleProgressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mLayoutProgressBar.setBackgroundColor(Color.TRANSPARENT);
        mTvBuffering.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
    public void startDelete(){
        // The progress is shown before the background task is queued, so keys are blocked from the
        // moment a delete starts.
        showLoadingBuffering(true);
        DBExecutorSupplier.getInstance().forBackgroundTasks()
                .execute(new Runnable() {
                    private SingerObject singerObject = null;
                    private boolean mIsDeleteSinger = false;
                    private boolean mIsDeleteSong = false;
                    @Override
                    public void run() {
                        try {
                            // Works on the live selection list under a lock on that list. Each
                            // song deleted successfully is removed through the iterator, so
                            // afterwards the list holds only the songs that failed. Example: 5
                            // selected, 2 files cannot be deleted, so 2 remain.
                            ArrayList<SongObject> list = mTotalDataMng.getListSelectedDelete();
                            if (list != null) {
                                synchronized (list) {
                                    Iterator<SongObject> iterator = list.iterator();
                                    while (iterator.hasNext()) {
                                        SongObject songObject = iterator.next();
                                        // get type song (one =/= my)
                                        int type = mTotalDataMng.getTypeSongData(songObject);
                                        boolean isDelete = deleteSongObject(DeleteActivity.this,
                                                songObject, mCouchBaseManager, type);
                                        if (isDelete)   {
                                            mIsDeleteSong = true;
                                            // Each deleted song is passed to the home fragment and
                                            // removed from favorites as it is deleted.
                                            mFragmentDeleteHome.updateUI(songObject);
                                            mTotalDataMng.removeSongToFavorite(
                                                    DeleteActivity.this, songObject);
                                            iterator.remove();
                                        }
                                    }
                                }
                                // The singer is deleted only when the database returns a non-null,
                                // empty song list for it. A null list keeps the singer, and so
                                // does a null selection list, because this step sits inside the
                                // list check.
                                singerObject = mFragmentDeleteHome.getCurrentSinger();
                                if (singerObject != null) {
                                    ArrayList<SyrevioDataObject> songs = mCouchBaseManager
                                            .getSongOfSingers(singerObject.getId());
                                    if (songs != null && songs.size() <= 0) {
                                        mIsDeleteSinger = mCouchBaseManager.deleteDocumentWithoutQuery(singerObject);
                                        DBLog.d(TAG, "=========> Delete singer = "
                                                + singerObject.getFullName()
                                                + "\n=========> result = " + mIsDeleteSinger);
                                        if (mIsDeleteSinger) {
                                            deleteSongFile(singerObject.getLinkImg(
                                                    SettingManager.getMainDirectory(DeleteActivity.this))
                                                    .replace("file://", ""));
                                        }
                                    }
                                }
                            }
                            // The final view changes run on the main thread: the progress is
                            // hidden, the deleted singer goes to the fragment, and suggestions are
                            // flagged for rebuilding if anything was deleted.
                            DeleteActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoadingBuffering(false);
                                    if (singerObject != null && mIsDeleteSinger) {
                                        mFragmentDeleteHome.updateUI(singerObject);
                                    }
                                    if (mIsDeleteSong || mIsDeleteSinger) {
                                       mTotalDataMng.setNeedSuggestAgain(true);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The views are updated through runOnUiThread.
                            DeleteActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoadingBuffering(false);
                                }
                            });
                        }
                    }
                });

    }

    /**
     * Deletes every song of the singer, then the singer once the count of remaining songs reaches
     * zero. Songs are listed through the field manager, while deletions use the parameter manager.
     * Example: 3 songs with 2 deleted leaves size 1, so the singer stays; with all 3 deleted, size
     * reaches 0 and the singer document and image are deleted.
     */
    private boolean deleteSingerObject(Context context, SingerObject singerObject, CouchBaseManager mCouchBaseManager) {
        boolean isDeleteSinger = false;
        try {
            ArrayList<SyrevioDataObject> songs = this.mCouchBaseManager.getSongOfSingers(singerObject.getId());
            if (songs != null) {
                int size = songs.size();
                if (size > 0) {
                    for (SyrevioDataObject song: songs) {
                        // Assumes every entry returned for a singer is a SongObject; any other
                        // type throws and is caught below, returning false.
                        SongObject songObject = (SongObject) song;
                        // get type song (one =/= my)
                        int type = mTotalDataMng.getTypeSongData(songObject);
                        boolean isDeleteSong = deleteSongObject(context, songObject, mCouchBaseManager, type);
                        if (isDeleteSong)   {
                            size--;
                        }
                    }
                }
                if(size <= 0) {
                    isDeleteSinger = mCouchBaseManager.deleteDocumentWithoutQuery(singerObject);
                    DBLog.d(TAG, "=========> Delete singer = " + singerObject.getFullName() +
                            "\n=========> result = " + isDeleteSinger);
                    if(isDeleteSinger) {
                        deleteSongFile(singerObject.getLinkImg(
                                SettingManager.getMainDirectory(context)).replace("file://", ""));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleteSinger;
    }
    @Override
    public boolean deleteSongObject(Context context, SongObject songOject,
                                    CouchBaseManager mCouchBaseManager, int type) {
        boolean isDeleteSong = false;
        try {
            // The data manager's file check runs before the path is read.
            mTotalDataMng.checkSongFileData(context, songOject, false);
            String path;
            // Types 114 and 113 use the video path, and every other type uses the audio path.
            if (type == 114 || type == 113) {
                path = songOject.getVideoPath();
            } else {
                path = songOject.getAudioPath();
            }
            DBLog.d(TAG, "=========> Path = " + path);
            boolean isDeleteFile = deleteSongFile(path);
            // The database document is deleted only after the media file is gone, so a song whose
            // file remains (for example an http path) stays in the database. The image deletion
            // result does not affect the return value.
            if(isDeleteFile) {
                isDeleteSong = mCouchBaseManager.deleteDocumentWithoutQuery(songOject);
                DBLog.d(TAG, "=========> Delete song = " + songOject.getFullName() +
                        "\n=========> result = " + isDeleteSong);
                deleteSongFile(songOject.getLinkImg(
                        SettingManager.getMainDirectory(context))
                        .replace("file://", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleteSong;
    }

    @Override
    public boolean deleteSongFile(String path){
        // Returns true for an empty path and for a missing file, so songs without a local file can
        // still be deleted from the database. Returns false for http paths and on any exception;
        // otherwise it returns File.delete's result.
        boolean isDeleteFile = false;
        try {
            if(!StringUtils.isEmptyString(path)) {
                if (!path.startsWith("http")) {
                    File file = new File(path);
                    if (file.exists()) {
                        isDeleteFile = file.delete();
                    } else {
                        isDeleteFile = true;
                    }
                    DBLog.e(TAG, "deleteSongFile: path = " + path + "\nisDeleteFile = " + String.valueOf(isDeleteFile));
                }
            } else {
                isDeleteFile = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isDeleteFile;
    }

    class CommondComtrolBroadCast extends BroadcastReceiver {
        private Handler mHandler = new Handler();
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    case "action.ACTION_SPEECH_TO_TEXT":
                        getSpeechToText(context, intent);
                        break;
                    default:
                        break;
                }
            }
        }

        private void getSpeechToText(Context context, Intent intent) {
            // A missing command extra reads as 0 and is ignored.
            int keyCommand = intent.getIntExtra("KEY_COMMAND_SPEECH", 0);
            if (keyCommand != 0) {
                DBLog.e(TAG, "keyCommand: " + keyCommand);
                switch (keyCommand) {
                    case 309:
                        // Command 309 only stops the simulated level animation.
                        stopRandomRmsdb();
                        break;
                    case 300:
                        // Command 300 runs the ready handler and starts the simulated level loop,
                        // which animates until a stop command or onDestroy.
                        onReadyForSpeech();
                        startRandom();
                        break;
                    case 301:
                        onBeginningOfSpeech();
                        break;
                    case 304:
                        onEndOfSpeech();
                        break;
                    case 305:
                        String dataSpeech = intent.getStringExtra("KEY_DATA_SPEECH");
                        // The error code is passed on only when the data is numeric; the animation
                        // stops either way.
                        if (StringUtils.isNumber(dataSpeech)) {
                            onError(Integer.parseInt(dataSpeech));
                        }
                        stopRandomRmsdb();
                        break;
                    case 306:
                        dataSpeech = intent.getStringExtra("KEY_DATA_SPEECH");
                        // Empty speech text is dropped without calling onResults, but the
                        // animation still stops.
                        if (!StringUtils.isEmptyString(dataSpeech)) {
                            onResults(dataSpeech);
                        }
                        stopRandomRmsdb();
                        break;
                    default:
                        break;
                }
            }
        }

        // Create random rmsdb
        private float radonRmsdb() {
            final int max = 11;
            final int min = -3;

            Random random = new Random();
            // nextFloat() is in [0, 1), so the result is in [-3, 11): 0.5 gives 0.5 * 14 - 3 =
            // 4.0. Because the runnable animates only positive values, some ticks produce no
            // animation.
            return random.nextFloat() * (max - min) + min;
        }

        private void startRandom() {
            try {
                if (mHandler != null) {
                    // Calling this twice before a stop queues the runnable twice, and each copy
                    // reschedules itself.
                    mHandler.postDelayed(mRunnable, 50);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void stopRandomRmsdb() {
            try {
                if (mHandler != null) {
                    mHandler.removeCallbacks(mRunnable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private Runnable mRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    float rmsdbRD = radonRmsdb();
                    DBLog.e(TAG, "=========>rmsdbRD: " + rmsdbRD);
                    if (rmsdbRD > 0) {
                        if (mFragmentDeleteHome != null) {
                            mFragmentDeleteHome.updateAnim(rmsdbRD);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reschedules itself after every tick, even after an exception, so the loop keeps
                // running until stopRandomRmsdb removes it.
                startRandom();
            }
        };
    }
    public boolean checkDeleting() {
        // True while the delete progress is visible; onKeyDown uses it to block input.
        return mLayoutProgressBar.getVisibility() == View.VISIBLE;
    }

    private View.OnTouchListener mListenerFrameLayoutTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consuming every touch on the container keeps touches from passing through to the
            // views behind it.
            return true;
        }
    };
}
