package com.syvitro.playxone;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.youtube.player.YouTubePlayer;
import com.syvitro.playxone.anylistic.SyrevioAnylisticManager;
import com.syvitro.playxone.constants.ICommandConstants;
import com.syvitro.playxone.dataHandler.DataUtils;
import com.syvitro.playxone.dataMng.ClientConnectManager;
import com.syvitro.playxone.dataMng.NextSongManager;
import com.syvitro.playxone.dataMng.ScoreManager;
import com.syvitro.playxone.dataMng.UpNextManager;
import com.syvitro.playxone.fragment.FragmentKaraokeHome;
import com.syvitro.playxone.fragment.FragmentKaraokeSearch;
import com.syvitro.playxone.httpstream.NewEncryptManager;
import com.syvitro.playxone.listener.IObjectResultToken;
import com.syvitro.playxone.listener.IObjectResultYoutube;
import com.syvitro.playxone.midi.SyrevioLyricProcessor;
import com.syvitro.playxone.midi.SyrevioLyricView;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.object.YouTubeObject;
import com.syvitro.playxone.object.base.BaseResponse;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.playxone.util.OkHttpHelper;
import com.syvitro.playxone.videoview.SyrevioNormalVideoView;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;
import com.syvitro.theme.listener.ISyrevioSpeechListener;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBListExcuteAction;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.SyrevioToast;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class KaraokeActivity extends DBFragmentActivity implements DBFragmentActivity.IDBHDDListener,
        ISyrevioSpeechListener, ICommandConstants, DBFragmentActivity.ISelectSongListener,
        DBFragmentActivity.INetworkListener, YouTubePlayer.OnInitializedListener {

    public static final String TAG = KaraokeActivity.class.getSimpleName();


    private Handler mDelayHandler = new Handler();

    private ScoreManager mScoreManager;
    private NextSongManager mNextManager;

    private GoogleProgressBar mGoogleProgressBar;
    private TextView mTvBuffering;


    private LinearLayout mLayoutProgressBar;

    //Fragment
    FragmentKaraokeHome mFragmentKaraokeHome;

    private boolean isSelectAndPlaying;

    public boolean checkVolume;

    public ClientConnectManager mConnectMng;
    public NewEncryptManager mEncryptMng;
    private SyrevioToast mSyrevioToast;
    private SyrevioLyricProcessor mLyricProcessor;
    private SyrevioLyricView mLyricView;
    private SyrevioNormalVideoView mVideoView;
    private SimpleExoPlayer player;
    private int volumeAudioSystem;

    private UpNextManager mUpNextManager;

    private boolean isNeedFadeIn = true;
    // 0: local mp4 player, 1: online player
    private int TYPE_PLAYER = 0;


    private void getLinkVimeoFromFilePath(SongObject songObject, IObjectResultYoutube iObjectResultYoutube) {
        Log.e("testing", "getLinkVimeoFromFilePath");

        String token = SettingManager.getToken(KaraokeActivity.this);
        String deviceId = SettingManager.getDeviceId(KaraokeActivity.this);
        DataUtils.getApiV2Online().getLinkStream(token, deviceId, songObject.getSongFileData())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<YouTubeObject.Data>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.e("nhat", "onSubscribe get Link stream: ");
                    }

                    @Override
                    public void onNext(BaseResponse<YouTubeObject.Data> dataBaseResponse) {
                        Log.e("nhat", "onNext");

                        // A null response, empty message or null data returns without calling
                        // iObjectResultYoutube. The caller gets no result in that case, not even
                        // "".
                        if (dataBaseResponse == null || StringUtils.isEmptyString(dataBaseResponse.getMsg()) || dataBaseResponse.getData() == null) {
                            if (dataBaseResponse == null)
                                Log.e("nhat", "dataBaseResponse == null");

                            return;
                        }

                        String msg = dataBaseResponse.getMsg();
                        // The message text decides validity. The caller gets "" right away, and
                        // the token is only refreshed in the background for the next request. This
                        // request is not retried.
                        if (msg.contains("Token invalid")) {
                            Log.e("nhat", "get link stream Token invalid");
                            iObjectResultYoutube.onResult("");
                            if (ApplicationUtils.isOnline(getApplicationContext())) {
                                mTotalDataMng.getToken(getApplicationContext(), new IObjectResultToken() {
                                    @Override
                                    public void onResultToken(String token) {
                                        if (!token.isEmpty()) {
                                            SettingManager.setToken(getApplicationContext(), token);
                                        }
                                    }
                                });

                            }
                        } else {
                            YouTubeObject.Data data = dataBaseResponse.getData();
                            String linkVimeo = "";
                            if (data != null) {
                                linkVimeo = data.getLink();

                            }
                            Log.e("nhat", "onNext linkVimeo: " + linkVimeo);


                            // The callback always gets a String, never null. "" stands for no
                            // link.
                            if (!StringUtils.isEmptyString(linkVimeo)) {
                                iObjectResultYoutube.onResult(linkVimeo);
                            } else {
                                iObjectResultYoutube.onResult("");
                            }
                            Log.e("nhat", "link vimeo: " + linkVimeo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("nhat", "onError " + e.getMessage());
                        iObjectResultYoutube.onResult("");
                    }

                    @Override
                    public void onComplete() {
                        Log.e("nhat", "onComplete");

                    }
                });
    }


    private void getLinkStreamFromVimeo(String url, IObjectResultYoutube iObjectResultYoutube) {
        // No result is reported on failure. The result is the final request URL after OkHttp
        // followed any redirects, not the body, so it runs on OkHttp's callback thread.
        OkHttpHelper.doGet(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("nhat", "getLinkStreamFromVimeo onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("nhat", "getLinkStreamFromVimeo onResponse: " + response);
                if (iObjectResultYoutube != null) {
                    String linkStream = response.request().url().toString();
                    iObjectResultYoutube.onResult(linkStream);
                }

            }
        });

    }

    private void getLinkStreamYouTubeServerSyrevio(String videoPath, IObjectResultYoutube iObjectResultYoutube) {
        String deviceID = ApplicationUtils.getSerialNumber();
        // The sign is the MD5 of "deviceID|videoPath|" plus a fixed suffix. The server must build
        // the same string, so the order and separators must not change.
        String rawData = deviceID + "|" + videoPath + "|YOUR_SIGN_SALT";
        String sign = StringUtils.getMD5(rawData);

        DBLog.e(TAG, "getLinkStreamYouTube: deviceID: " + deviceID + "+ sign +" + sign + " +videoPath+ " + videoPath);
        // No observeOn here, so onResult runs on the io scheduler thread. Callers must switch to
        // the UI thread before touching views.
        DataUtils.getDataOnline().getLinkStreamYouTube(deviceID, sign, videoPath)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<YouTubeObject>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // The callback gets "" unless the response carries a non-empty link.
                    @Override
                    public void onNext(YouTubeObject mYouTubeObject) {
                        if (mYouTubeObject != null && mYouTubeObject.getData() != null) {
                            if (!TextUtils.isEmpty(mYouTubeObject.getData().getLink())) {
                                DBLog.e(TAG, mYouTubeObject.getData().getLink());

                                iObjectResultYoutube.onResult(mYouTubeObject.getData().getLink());
                                return;
                            }
                        }

                        iObjectResultYoutube.onResult("");

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        iObjectResultYoutube.onResult("");
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    private void onSongError(boolean isNext, boolean resourceError) {
        // Both error handlers can be called from worker threads, so all UI and state work is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelTimeOut();

                if (resourceError) {
                    showToast(R.string.info_cant_find_song_msg);
                } else {
                    showToast(R.string.info_video_error);
                }
                // The skip lock is cleared before onActionNextSong, or the nested call would be
                // rejected by its isNextSong check.
                isNextSong = false;

                if (isNext) {
                    onActionNextSong(false, false);
                }
            }
        });
    }

    private void onSongOnlineError(boolean isNext, boolean gotLinkError) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelTimeOut();

                // The lost-internet toast shows only when the link was fetched and playback still
                // failed. A link failure stays silent.
                if (!gotLinkError) {
                    showToast(R.string.info_lose_internet);
                }

                isNextSong = false;

                if (isNext) {
                    Log.e("nhat", "onSongOnlineError onActionNextSong");
                    onActionNextSong(false, false);
                }
            }
        });
    }


    private synchronized void playSong(SongObject songObject) {
        playSong(songObject, false);
    }

    private synchronized void playSong(SongObject songObject, boolean isInfinite) {
        // Type 56 plus a playing state only shows a toast and plays nothing. Every other case
        // resets the score and passes the song to addToPlaying.
        if (mTotalDataMng.getTypeSelected(songObject) == 56 && isPlayingState()) {
            showToast(String.format(getString(R.string.info_add_playing_song), songObject.getFullName()));
        } else {
            mScoreManager.onResetState();

            addToPlaying(songObject, false, true, null, isInfinite);
        }
    }

    public boolean showHideHomeFragment(boolean show) {
        // Acts only when the fragment exists and its visibility differs from the request. It
        // returns true only when a transaction was committed.
        if (mFragmentKaraokeHome != null && mFragmentKaraokeHome.isDBVisibleFragment() != show) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (show) {
                mFragmentKaraokeHome.focusSearchHeader(false);
                fragmentTransaction.show(mFragmentKaraokeHome);
            } else {
                fragmentTransaction.hide(mFragmentKaraokeHome);
            }
            // commitAllowingStateLoss lets this run after onSaveInstanceState without throwing.
            // The tracked visibility flag is set by hand because the fragment does not report it.
            fragmentTransaction.commitAllowingStateLoss();
            mFragmentKaraokeHome.setIsDBVisibleFragment(show);
            return true;
        }
        return false;
    }

    private void onResetVideoView(final IDBCallback callback, boolean releaseMedia) {
        // Lyric teardown is wrapped in its own try so a lyric failure never stops the video reset
        // below.
        try {
            mLyricProcessor.stop();
            mLyricProcessor.cleanUp();
            mLyricView.onReset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //remove handler
        mDelayHandler.removeCallbacksAndMessages(null);

        // The stop and cipher reuse run through DBListExcuteAction's queue, not inline. The
        // callback runs only after them, so callers must not expect it to run before this method
        // returns.
        DBListExcuteAction.getInstance().queueAction(new IDBCallback() {
            @Override
            public void onAction() {
                try {
                    mVideoView.stopPlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Each step has its own try, so a failed stopPlayback still lets the cipher be
                // reused and isSelectAndPlaying be cleared.
                try {
                    if (mEncryptMng != null) {
                        mEncryptMng.reUseCipher();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                isSelectAndPlaying = false;
                if (callback != null) {
                    callback.onAction();
                }
            }
        });
    }

    public void onShowScoreVideo() {
        onResetVideoView(new IDBCallback() {
            @Override
            public void onAction() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mScoreManager.showScore(mTotalDataMng.getNextSong())) {
                            Log.e("nhat", "onShowScoreVideo onActionNextSong");
                            onActionNextSong(false, false);
                        } else {
                            mNextManager.stopShowAnim();
                        }
                    }
                });
            }
        }, false);
    }

    public void updateStatusHome() {
        mFragmentKaraokeHome.notifyData();
    }

    private void showLoadingBuffering(boolean isVisible, boolean isOnline) {
        mLayoutProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            // Black when nothing is playing, so the previous frame is hidden; transparent when
            // playback is active, so the video stays visible under the loader.
            mLayoutProgressBar.setBackgroundColor(
                    !isPlayingState() && !(player != null && player.getPlayWhenReady()) ?
                            Color.BLACK : Color.TRANSPARENT);
        }

        // The spinner and buffering text show only for online loads. A local load shows just the
        // background layer.
        mGoogleProgressBar.setVisibility(isVisible && isOnline ? View.VISIBLE : View.GONE);
        mTvBuffering.setVisibility(isVisible && isOnline ? View.VISIBLE : View.GONE);

    }

    private boolean isNextSong;

    public boolean onActionNextSong(final boolean isReplay, final boolean isStop) {
        Log.e("nhat", "onActionNextSong " +
                "mVideoView.isSwitchTrack()" +
                mVideoView.isSwitchTrack() +
                "\n" +
                "isNextSong: " + isNextSong +
                "\n" +
                "isShowingScore: " + mScoreManager.isShowingScore());
        // A skip is refused while the score screen shows or while the video view is switching
        // audio track. onShowScoreVideo moves on to the next song itself once the score is done.
        if ((mScoreManager != null && mScoreManager.isShowingScore()) ||
                mVideoView.isSwitchTrack()) {
            return false;
        }

        // isNextSong blocks re-entry: once a skip is under way, further calls return false until
        // startNewPlayer ends with an empty queue or onSongError/onSongOnlineError clears it. A
        // path that leaves it true would block every later skip.
        if (isNextSong) {
            return false;
        }
        isNextSong = true;

        // The video is released before the reset is queued. The new player only starts from the
        // reset callback, after stopPlayback and reUseCipher have run.
        releaseVideo();
        Log.e("nhat", "onActionNextSong resetExoplayer");
        onResetVideoView(new IDBCallback() {
            @Override
            public void onAction() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        startNewPlayer(isReplay);
                    }
                });
            }
        }, isStop);
        return true;
    }

    public void startNewPlayer(boolean isReplay) {
        mNextManager.stopShowAnim();

        // On replay the queue is left alone and songObject stays null. Otherwise the head of the
        // selected list (index 0) is removed here, so each call pops one song.
        final SongObject songObject = !isReplay ? mTotalDataMng.removeSelectedSong(this, 0) : null;
        FragmentKaraokeSearch mFragmentKaraokeSearch = getFragmentSearch();
        // A replay goes on even though songObject is null. It relies on getPlaySong still
        // returning the current song.
        if (songObject != null || isReplay) {
            if (mConnectMng.isConnect()) {
                updateDataWhenRemote(false);
            }

            //Update status home
            updateStatusHome();

            checkFragmentPower();
            //update status in search list
            if (mFragmentKaraokeSearch != null && !isReplay) {
                mFragmentKaraokeSearch.editPlaylist(songObject, 65, false);
            }
            // If there is no play song, this falls through to the nothing-left-to-play branch
            // below, even after a song was removed.
            final SongObject mCurrentSong = mTotalDataMng.getPlaySong();
            if (mCurrentSong != null) {
                if (mCurrentSong.isOnline()) {
                    mVideoView.setVisibility(View.GONE);
                    showLoadingBuffering(true, true);
                    // Online songs wait 1000 ms and local ones 300 ms before playSong. Both posts
                    // go through mDelayHandler so onResetVideoView can cancel them.
                    mDelayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playSong(mCurrentSong);
                        }
                    }, 1000);
                } else {
                    mVideoView.setVisibility(View.GONE);
                    showLoadingBuffering(true, false);
                    mDelayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playSong(mCurrentSong);
                        }
                    }, 300);
                }
                return;
            }
        }
        // nothing left to play
        mVideoView.setVisibility(View.GONE);
        resetExoplayer();
        showLoadingBuffering(false, true);
        updateBackground(false);
        if (mFragmentKaraokeSearch == null) {
            showHideHomeFragment(true);
        } else {
            mFragmentKaraokeSearch.checkShowWhenPlayingDone();
        }
        if (mFragmentKaraokeHome != null) {
            mFragmentKaraokeHome.onCheckWhenPlayingDone();
        }
        if (mUpNextManager != null) {
            // songObject is null here on replay or on an empty queue, so startSuggest gets null in
            // those cases.
            mUpNextManager.startSuggest(songObject);
        }
        // The next song starts with a fade-in again, and skipping is unlocked.
        isNeedFadeIn = true;
        isNextSong = false;
    }



    private boolean onActionSwitchTrack() {
        if (isPlayingOnline()) {
            showToastWithLongTime(R.string.info_split_track_online);
            return false;
        }
        if (mVideoView.isPlaying()) {
            boolean swithed = mVideoView.switchTrack();
            if (swithed) {
                // Toast and command 86 are sent only for track index 1 or above. Index 1 shows the
                // open-lip icon and logs muted, and higher indexes show the closed lip and log
                // unmuted.
                if (mVideoView.getCurrentTrackIndex() >= 1) {
                    mSyrevioToast.showMyToast(mVideoView.getCurrentTrackIndex() == 1 ?
                            R.drawable.lip_open : R.drawable.lip_close);
                    mConnectMng.sendCommand(86, mVideoView.getCurrentTrackIndex());
                    try {
                        // -1 is logged as the position when the view is missing.
                        int positionVideoMediaInMiliSecond = -1;
                        if (mVideoView != null) {
                            positionVideoMediaInMiliSecond = mVideoView.getCurrentPosition();
                        }
                        if (mVideoView.getCurrentTrackIndex() == 1) {
                            SyrevioAnylisticManager.getInstance().pushEventGroupContast("GROUP_HEARTBEAT", "EVENT_SOUND_MUTED", mTotalDataMng.getPlaySong(), positionVideoMediaInMiliSecond, null, null, null, false);
                        } else {
                            SyrevioAnylisticManager.getInstance().pushEventGroupContast("GROUP_HEARTBEAT", "EVENT_SOUND_UNMUTED", mTotalDataMng.getPlaySong(), positionVideoMediaInMiliSecond, null, null, null, false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            return swithed;
        }
        return false;
    }


    /**
     * Same as onActionSwitchTrack but with no toast or analytics.
     */
    private boolean onActionSwitchTrackit() {
        DBLog.e(TAG, "onActionSwitchTrackit");
        if (isPlayingOnline()) {
            showToastWithLongTime(R.string.info_split_track_online);
            return false;
        }
        if (mVideoView.isPlaying()) {
            boolean swithed = mVideoView.switchTrack();
            if (swithed) {
                if (mVideoView.getCurrentTrackIndex() >= 1) {

                    mConnectMng.sendCommand(86, mVideoView.getCurrentTrackIndex());
                }
            }

            return swithed;
        }
        return false;
    }

    private void onActionReplay() {

        if (checkReplayHttpEncryptSong())
            return;

        boolean isMidiPlayingSong = mTotalDataMng.isMidiPlayingSong();
        boolean isMidiSetDataSource = false;
        // For MIDI songs the lyric processor is rebuilt before seeking. It is only started again
        // if initMidiLyric set its data source.
        if (isMidiPlayingSong) {
            mLyricProcessor.stop();
            mLyricProcessor.cleanUp();
            mLyricView.onReset();
            isMidiSetDataSource = initMidiLyric();
        }

        // Score and next-song display are reset only when the seek to 0 succeeds.
        if (mVideoView.seekTo(0)) {
            {
                if (isMidiPlayingSong && isMidiSetDataSource) {
                    mLyricProcessor.start();
                }
            }

            mNextManager.onResetState(true);
            mSyrevioToast.showMyToast(R.drawable.ic_replay_white_48dp);
            mScoreManager.onResetState();
            mScoreManager.startCalculatePosition();
            mNextManager.startShow();

        }

        // A paused song is resumed with a fade-in, and remote clients are told with command 85 and
        // value 1.
        if (!mVideoView.isPlaying()) {
            mVideoView.start();
            mVideoView.startFadeIn(true, volumeAudioSystem);
            mConnectMng.sendCommand(85, 1);
            if (isMidiPlayingSong) {
                mLyricProcessor.resume();
                mLyricView.resumeLyric();
                try {
                    int positionVideoMediaInMiliSecond = -1;
                    if (mVideoView != null) {
                        positionVideoMediaInMiliSecond = mVideoView.getCurrentPosition();
                    }
                    SyrevioAnylisticManager.getInstance().pushEventGroupContast("GROUP_CURRENT_SONG", "EVENT_SONG_UNPAUSE", mTotalDataMng.getPlaySong(), positionVideoMediaInMiliSecond, null, null, null, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    private boolean checkReplayHttpEncryptSong() {
        if (mTotalDataMng.getPlaySong() != null) {
            String currentUri = mVideoView.getCurrentUri();
            if (currentUri != null) {
                if (currentUri.contains("127.0.0.1") || currentUri.endsWith(".m3u8")) {
                    Log.e("nhat", "checkReplayHttpEncryptSong onActionNextSong");
                    onActionNextSong(true, false);
                    return true;
                }
            }
        }
        return false;
    }

    private void onActionChangeTone(int cmd) {
        // Tone only changes while something plays, through the video view or the ExoPlayer.
        if (!isPlayingState() && !(player != null && player.getPlayWhenReady())) {
            return;
        }

        float pinch = mTotalDataMng.getCurrentPitch();

        // Command 214 raises and 215 lowers the pitch by one, clamped to the range -4..4. For
        // example, 4 plus 1 stays 4. Other commands resend the current pitch.
        if (cmd == 214) {
            pinch += 1;
            if (pinch > 4) {
                pinch = 4;
            }
        } else if (cmd == 215) {
            pinch -= 1;
            if (pinch < -4) {
                pinch = -4;
            }
        }

        //Update sound touch
        mTotalDataMng.setSoundTouchPitch(pinch);
        showStatusPitch();
        // The pitch is sent as an int. It is always whole here because it only moves in steps of 1
        // between clamps.
        mConnectMng.sendCommand(cmd, (int) pinch);

    }


    private void onActionCheckPlayState(boolean showToast) {
        try {
            boolean isMidiPlayingSong = mTotalDataMng.isMidiPlayingSong();
            // TYPE_PLAYER 0 toggles the local video view. 1 hands off to the online handler.
            if (TYPE_PLAYER == 0) {
                if (isPlayingState()) {


                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                        if (showToast) {
                            mSyrevioToast.showMyToast(R.drawable.ic_pause_circle_fill_white_48dp);
                        }
                        // Command 85 tells remote clients the state: -1 for paused, 1 for playing.
                        mConnectMng.sendCommand(85, -1);
                        if (isMidiPlayingSong) {
                            mLyricProcessor.pause();
                            mLyricView.pauseLyric();
                        }
                        try {
                            int positionVideoMediaInMiliSecond = -1;
                            if (mVideoView != null) {
                                positionVideoMediaInMiliSecond = mVideoView.getCurrentPosition();
                            }
                            SyrevioAnylisticManager.getInstance().pushEventGroupContast("GROUP_CURRENT_SONG", "EVENT_SONG_PAUSE", mTotalDataMng.getPlaySong(), positionVideoMediaInMiliSecond, null, null, null, false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        mVideoView.start();
                        mVideoView.startFadeIn(true, volumeAudioSystem);
                        if (showToast) {
                            mSyrevioToast.showMyToast(R.drawable.ic_play_circle_fill_white_48dp);
                        }
                        mConnectMng.sendCommand(85, 1);
                        if (isMidiPlayingSong) {
                            mLyricProcessor.resume();
                            mLyricView.resumeLyric();
                            try {
                                int positionVideoMediaInMiliSecond = -1;
                                if (mVideoView != null) {
                                    positionVideoMediaInMiliSecond = mVideoView.getCurrentPosition();
                                }
                                SyrevioAnylisticManager.getInstance().pushEventGroupContast("GROUP_CURRENT_SONG", "EVENT_SONG_UNPAUSE", mTotalDataMng.getPlaySong(), positionVideoMediaInMiliSecond, null, null, null, false);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            } else if (TYPE_PLAYER == 1) {
                onActionCheckPlayOnlineVideoState(showToast);
            }

        } catch (Exception ex) {
            checkVolume = false;
            ex.printStackTrace();
        }
    }


}
