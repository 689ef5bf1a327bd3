package com.syvitro.playxone;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.youtube.player.YouTubePlayer;
import com.syvitro.playxone.anylistic.SyrevioAnylisticManager;
import com.syvitro.playxone.constants.ICommandConstants;
import com.syvitro.playxone.dataMng.ClientConnectManager;
import com.syvitro.playxone.dataMng.NextSongManager;
import com.syvitro.playxone.dataMng.ScoreManager;
import com.syvitro.playxone.dataMng.VoiceSearchManager;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.fragment.FragmentKaraokeHome;
import com.syvitro.playxone.httpstream.NewEncryptManager;
import com.syvitro.playxone.midi.SyrevioLyricProcessor;
import com.syvitro.playxone.midi.SyrevioLyricView;
import com.syvitro.playxone.object.BaiduSpeechObject;
import com.syvitro.playxone.object.GoogleSpeechObject;
import com.syvitro.playxone.object.SyrevioAbstractSpeechObject;
import com.syvitro.playxone.object.ResultObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.playxone.videoview.SyrevioNormalVideoView;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.listener.ISyrevioSpeechListener;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.SyrevioToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class KaraokeActivity extends DBFragmentActivity implements DBFragmentActivity.IDBHDDListener, ISyrevioSpeechListener, ICommandConstants,
        DBFragmentActivity.ISelectSongListener, DBFragmentActivity.INetworkListener, YouTubePlayer.OnInitializedListener {

    public static final String TAG = KaraokeActivity.class.getSimpleName();

    public NewEncryptManager mEncryptMng;

    private DataSource.Factory mediaDataSourceFactoryAds;
    private DataSource.Factory manifestDataSourceFactory;
    FragmentKaraokeHome mFragmentKaraokeHome;
    private boolean isVideoError;
    private boolean isSelectAndPlaying;
    private boolean isNextSong;

    public ClientConnectManager mConnectMng;
    private FrameLayout mFramelayout;

    private NextSongManager mNextManager;
    private ScoreManager mScoreManager;

    public VoiceSearchManager mVoiceManager;
    private SyrevioAbstractSpeechObject mSyrevioSpeechObject;
    private int volumeAudioSystem;
    private boolean isNeedFadeIn = true;
    private SyrevioToast mSyrevioToast;
    private SyrevioLyricView mLyricView;
    private SyrevioLyricProcessor mLyricProcessor;

    private RelativeLayout mLayoutCheckSerial;
    private TextView mTvCheckSerial;
    private TextView mTvCheckSerialState;
    private TextView txtPinCode;

    private PlayerView mPlayerView;
    private SyrevioNormalVideoView mVideoView;
    private SimpleExoPlayer player;

    private int TYPE_PLAYER = 0;

    /**
     * Plays a streamed URL through ExoPlayer instead of the normal video view; all work runs on
     * the UI thread because it touches views and creates the player. The id argument is never read
     * here.
     */
    private void addToPlayVideoOnline(final String pathUrl, final String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("nhat", "addToPlayVideoOnline exo: " + pathUrl);
                // TYPE_PLAYER 1 marks the ExoPlayer path; it is set before the online check, so it
                // stays 1 even when the method bails out offline.
                TYPE_PLAYER = 1;
                isNextSong = false;
                // With no network the song is reported as an online error right away and no player
                // is built.
                if (!ApplicationUtils.isOnline(KaraokeActivity.this)) {
                    onSongOnlineError(true, false);
                    return;
                }
                // The previous video is released first so two players are never active at once.
                releaseVideo();
                if (mPlayerView == null) {
                    mPlayerView = (PlayerView) findViewById(R.id.player_view);
                }
                // mPlayerView is dereferenced below without this check, so a layout without
                // player_view would still fail at setPlayer.
                if (mPlayerView != null) {
                    mPlayerView.setVisibility(View.VISIBLE);
                    mPlayerView.requestFocus();
                }
                dismissProgressDialog();
                if (mConnectMng != null) {
                    mConnectMng.sendCommand(85, 1);
                }
                // The ads factory gets a bandwidth meter and the manifest factory does not; the
                // meter only feeds transfer statistics, not the data loaded.
                mediaDataSourceFactoryAds = new DefaultDataSourceFactory(KaraokeActivity.this,
                        Util.getUserAgent(KaraokeActivity.this, getString(R.string.app_name)), new DefaultBandwidthMeter());
                manifestDataSourceFactory = new DefaultDataSourceFactory(KaraokeActivity.this,
                        Util.getUserAgent(KaraokeActivity.this, getString(R.string.app_name)));

                DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeterA);

                DefaultTrackSelector trackSelectorDefault = new DefaultTrackSelector(videoTrackSelectionFactory);
                // A new SimpleExoPlayer is made on every call; the old one must already be gone
                // through releaseVideo, or it keeps its decoder and listener.
                player = ExoPlayerFactory.newSimpleInstance(KaraokeActivity.this, trackSelectorDefault);
                mPlayerView.setPlayer(player);
                MediaSource mediaSource = buildMediaSource(Uri.parse(pathUrl));
                player.prepare(mediaSource);
                player.setPlayWhenReady(true);
                // The controller is hidden because playback is driven by remote commands, not
                // on-screen controls.
                mPlayerView.hideController();
                // The listener is added after prepare, so any events fired before this point are
                // not seen by it.
                player.addListener(new Player.EventListener() {
                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                        Log.e("nhu", "onTimelineChanged: " + reason);
                        // Command 85 with value 1 is sent to the connected client on timeline
                        // change, on end of playback and at start, keeping the client in step with
                        // this player.
                        if (mConnectMng != null) {
                            mConnectMng.sendCommand(85, 1);
                        }
                        // A timeline change with reason 0 seeks to 1 ms, so playback starts just
                        // past the very beginning each time the source timeline is first set up.
                        if (reason == 0) {
                            player.seekTo(1);
                        }
                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                        Log.e("nhu", "onTracksChanged");
                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                        Log.d("nhu", "onLoadingChanged");
                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        Log.d("nhu", "onPlayerStateChanged");
                        // STATE_ENDED moves to the next song with no score screen, unlike the
                        // normal video view path.
                        if (playbackState == Player.STATE_ENDED) {
                            if (mConnectMng != null) {
                                mConnectMng.sendCommand(85, 1);
                            }
                            DBLog.e(TAG, "onCompletion exoplayer");
                            isNextSong = false;
                            Log.e("nhat", "onPlayerStateChanged onActionNextSong");
                            onActionNextSong(false, false);
                        }
                        // 3 is Player.STATE_READY; buffering is hidden and the next-song panel
                        // restarted each time the player becomes ready, including after every
                        // rebuffer.
                        if (playbackState == 3) {
                            Log.e("nhat", "onPlayerStateChanged Player.STATE_READY");
                            showLoadingBuffering(false, true);
                            if (mNextManager != null) {
                                mNextManager.onResetState(true);
                                mNextManager.startShow();
                            }
                        }
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {
                        Log.d("nhu", "onRepeatModeChanged");
                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                        Log.d("nhu", "onShuffleModeEnabledChanged");
                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException e) {
                        showLoadingBuffering(false, true);
                        Log.e("nhat", "onPlayerError onActionNextSong");
                        switch (e.type) {
                            case ExoPlaybackException.TYPE_RENDERER:
                                showToast("Tốc độ mạng không đảm bảo I401 ");
                                Log.e("nhu", "TYPE_RENDERER: " + e.getRendererException().getMessage());
                                onActionNextSong(false, true);
                                break;
                            case ExoPlaybackException.TYPE_SOURCE:
                                Log.e("nhu", "TYE_SOURCE: " + e.getSourceException().getMessage());
                                onActionNextSong(false, true);
                                break;
                            case ExoPlaybackException.TYPE_UNEXPECTED:
                                showToast("Tốc độ mạng không đảm bảo I402 ");
                                Log.e("nhu", "TYPE_UNEXPECTED: " + e.getUnexpectedException().getMessage());
                                onActionNextSong(false, true);
                                break;
                        }
                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {
                        Log.d("nhu", "onPositionDiscontinuity:");
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                        Log.d("nhu", "onPlaybackParametersChanged");
                    }

                    @Override
                    public void onSeekProcessed() {
                        Log.e("nhu", "onSeekProcessed");
                    }
                });
            }
        });
    }

    /**
     * Hides and releases the normal video view; mVideoView must already be set, as there is no
     * null check.
     */
    private void releaseVideoNormal() {
        mVideoView.setVisibility(View.GONE);
        mVideoView.onRelease(false);
    }


    /**
     * Updates the security provider through Play Services and builds a TLSv1.2 context, so older
     * devices can open TLS 1.2 connections. Failures are only printed, so startup goes on without
     * it.
     */
    private void initGoogleService() {
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (NoSuchAlgorithmException | KeyManagementException
                | GooglePlayServicesNotAvailableException
                | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lyric type 1 here matches the type passed to processLyricFromFile in initMidiLyric.
     */
    private void setUpMidiLyric() {
        mLyricProcessor = SyrevioLyricProcessor.getInstance();
        mLyricView = (SyrevioLyricView) findViewById(R.id.lyric_view_midi);
        mLyricView.setNewTypeFaceForVn();
        mLyricView.setAllowDrawStroke(true);
        mLyricView.setCurrentTypeLyric(1);
    }

    /**
     * Returns true only when the playing song has a non-empty lyric path and the file was read
     * without an exception; any failure, including a null play song, returns false.
     */
    private boolean initMidiLyric() {
        SongObject playSong = mTotalDataMng.getPlaySong();
        try {
            String lyricPath = playSong.getLyricPath();
            if (!StringUtils.isEmptyString(lyricPath)) {
                InputStream lyricInputStream = new FileInputStream(new File(lyricPath));
                mLyricProcessor.init(mLyricView);
                mLyricProcessor.processLyricFromFile(false, lyricInputStream, 1);
                // The stream is closed only on success; if processing throws, it is left open.
                lyricInputStream.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void initCheckTestModeUI() {
        mLayoutCheckSerial = (RelativeLayout) findViewById(R.id.layout_check_serial);
        mTvCheckSerial = (TextView) findViewById(R.id.tv_check_serial);
        txtPinCode = (TextView) findViewById(R.id.txt_code);
        mTvCheckSerial.setTypeface(mTypefaceBold);
        mTvCheckSerialState = (TextView) findViewById(R.id.tv_check_serial_state);
        mTvCheckSerialState.setTypeface(mTypefaceBold);
    }

    /**
     * When the box is not yet active, the serial check runs off the UI thread because it does
     * network I/O, then posts the result back to the UI thread to update the views.
     */
    private void checkSerial() {
        if (!SettingManager.getBoxActive(this)) {
            mLayoutCheckSerial.setVisibility(View.VISIBLE);
            DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
                private boolean isNetwork;
                private String serialNumber;
                private ResultObject result;

                @Override
                public void run() {
                    isNetwork = ApplicationUtils.isOnline(KaraokeActivity.this);
                    serialNumber = ApplicationUtils.getSerialNumber();
                    // Without network the server is not asked and result stays null; the UI then
                    // shows the no-internet message in its default color.
                    if (isNetwork) {
                        result = SyrevioNetUtils.checkDeviceExisted(serialNumber);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isNetwork) {
                                if (result != null && result.isData()) {
                                    mTvCheckSerial.setText(getString(R.string.test_mode_msg_serial_exist, serialNumber));
                                    mTvCheckSerial.setTextColor(Color.GREEN);
                                    mTvCheckSerialState.setText(String.valueOf(true));
                                    mTvCheckSerialState.setTextColor(Color.GREEN);
                                } else {
                                    mTvCheckSerial.setText(getString(R.string.test_mode_msg_serial_error, serialNumber));
                                    mTvCheckSerial.setTextColor(Color.RED);
                                    mTvCheckSerialState.setText(String.valueOf(false));
                                    mTvCheckSerialState.setTextColor(Color.RED);
                                }
                            } else {
                                mTvCheckSerial.setText(getString(R.string.test_mode_msg_serial_no_internet, serialNumber));
                            }
                        }
                    });
                }
            });
        } else {
            // Only the serial text is hidden when the box is active; the surrounding layout keeps
            // its visibility.
            mTvCheckSerial.setVisibility(View.GONE);
        }
    }

    private void initEncryptMode() {
        mEncryptMng = new NewEncryptManager("YOUR_KEY_16BYTES");
        // Encryption errors are handled on the UI thread exactly as a video view error: flag the
        // error, reset pitch, stop the timeout, skip the song.
        mEncryptMng.setOnErrorListener(new NewEncryptManager.onErrorListener() {
            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("nhat", "onError");
                        isVideoError = true;
                        mTotalDataMng.resetPitch();
                        cancelTimeOut();
                        onVideoError();
                    }
                });
            }
        });
    }

    private void setUpToast() {
        RelativeLayout toastLayout = (RelativeLayout) findViewById(R.id.layout_toast);
        mSyrevioToast = new SyrevioToast(this, toastLayout);
    }

    /**
     * Wires completion, error and prepared callbacks of the normal video view; must run after
     * mVideoView, mScoreManager and mNextManager exist.
     */
    private void setUpListenerForVideoView() {
        mVideoView.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // After an error, completion is ignored because onVideoError has already
                        // moved to the next song; this avoids skipping twice.
                        if (!isVideoError) {
                            if (mEncryptMng != null) {
                                // The local stream server is stopped once the video ends, before
                                // deciding between score and next song.
                                mEncryptMng.onStopServer();
                            }
                            SongObject playingSong = mTotalDataMng.getPlaySong();
                            if (playingSong != null &&
                                    !mScoreManager.isShowingScore() &&
                                    SettingManager.getScoreEnable(KaraokeActivity.this)
                            ) {
                                // Offline songs show the score only when track index 1 is active;
                                // online songs always do. The && binds before ||.
                                if (!playingSong.isOnline()
                                        && mVideoView.getCurrentTrackIndex() == 1
                                        || playingSong.isOnline()) {
                                    onShowScoreVideo();
                                    // Returning here leaves the move to the next song to the score
                                    // screen.
                                    return;
                                }
                            }
                            mScoreManager.onResetState();
                            isNextSong = false;
                            Log.e("nhat", "VideoView onCompletion onActionNextSong");
                            onActionNextSong(false, false);
                        }
                    }
                });

        mVideoView.setOnErrorListener(
                new SyrevioNormalVideoView.IPlayVideoListener() {
                    @Override
                    public void onErrorPlayVideo(MediaPlayer mp) {
                        Log.e("nhat", "VideoView onVideoError onActionNextSong");
                        allowSuggestAgain();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isVideoError = true;
                                mTotalDataMng.resetPitch();
                                cancelTimeOut();
                                onVideoError();
                            }
                        });
                    }

                    @Override
                    public void onBufferingVideo(MediaPlayer mp, int what) {
                        // Buffering is only shown for online songs, since local files do not stall
                        // on the network.
                        if (!isPlayingOnline()) {
                            return;
                        }
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            showLoadingBuffering(true, true);
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            // The buffering indicator is only cleared if the view is still in a
                            // playback state, so it is not hidden over a stopped player.
                            if (isPlayingState()) {
                                showLoadingBuffering(false, true);
                            }
                        }
                    }
                });
        mVideoView.setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Preparing clears the next-song and error flags, so a completion after
                        // this point is handled again.
                        showLoadingBuffering(false, true);
                        isNextSong = false;
                        isVideoError = false;
                        allowSuggestAgain();
                        mVideoView.start();
                        if (!mScoreManager.isShowingScore()) {
                            DBLog.d(TAG, "========>isNeedFadeIn=" + volumeAudioSystem);
                            // The fade in is done once; isNeedFadeIn is never set back to true in
                            // this class, so later songs start at full volume.
                            if (isNeedFadeIn) {
                                isNeedFadeIn = false;
                                mVideoView.startFadeIn(true, volumeAudioSystem);
                            }
                            if (mTotalDataMng.isMidiPlayingSong()) {
                                mLyricProcessor.start();
                            }
                            mScoreManager.onResetState();
                            mNextManager.onResetState(true);
                            // A song chosen and played directly hides the home fragment; otherwise
                            // the overlay follows whichever of the search or home view is showing.
                            if (isSelectAndPlaying) {
                                if (mFragmentKaraokeHome.isDBVisibleFragment()) {
                                    showHideHomeFragment(false);
                                    updateBackground(false);
                                }
                            } else {
                                if (getFragmentSearch() != null) {
                                    updateBackground(getFragmentSearch().isShowingHeader());
                                } else {
                                    updateBackground(mFragmentKaraokeHome.isDBVisibleFragment());
                                }
                            }
                            if (!isPlayingOnline()) {
                                autoHideWhenVideoPlaying();
                            }
                            mNextManager.startShow();
                        } else {
                            mVideoView.setVolume(volumeAudioSystem);
                            mScoreManager.startCalculatePosition();
                            if (mFragmentKaraokeHome.isDBVisibleFragment()) {
                                showHideHomeFragment(false);
                                updateBackground(false);
                            }
                        }
                        cancelTimeOut();
                        updateStateButtonForClient();
                        try {
                            // Position -1 is sent when the video view is null; analytics errors
                            // are caught so they cannot stop playback.
                            int posPlay = -1;
                            if (mVideoView != null) {
                                posPlay = mVideoView.getCurrentPosition();
                            }
                            SyrevioAnylisticManager.getInstance().pushEventGroupContast("GROUP_CURRENT_SONG", "EVENT_SONG_UNPAUSE",
                                    mTotalDataMng.getPlaySong(), posPlay, null, null, null, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shared error path: resets score and next-song state and skips ahead with the error flag;
     * isVideoError stays true until the next onPrepared.
     */
    private void onVideoError() {
        isVideoError = true;
        showLoadingBuffering(false, true);
        mScoreManager.onResetState();
        mNextManager.onResetState(true);
        isNextSong = false;
        Log.e("nhat", "VideoView onVideoError onActionNextSong");
        onActionNextSong(false, true);
    }

    /**
     * A dark overlay is drawn only when overlay is asked for and either the video view is playing
     * or ExoPlayer wants to play; in all other cases the background is transparent (color 0).
     */
    public void updateBackground(boolean isForceOverlay) {
        if (isForceOverlay) {
            if (isPlayingState()) {
                mFramelayout.setBackgroundColor(getResources().getColor(R.color.alpha_black));
                return;
            } else {
                if (player != null) {
                    if (player.getPlayWhenReady()) {
                        mFramelayout.setBackgroundColor(getResources().getColor(R.color.alpha_black));
                        return;
                    }
                }
            }
        }
        mFramelayout.setBackgroundColor(0);
    }

    private void initVoice() {
        // Baidu speech is used only when the language code contains "BAI"; every other code uses
        // Google speech.
        if (!SettingManager.getLanguageCode(this).contains("BAI")) {
            mSyrevioSpeechObject = new GoogleSpeechObject(this, this);
        } else {
            mSyrevioSpeechObject = new BaiduSpeechObject(this, this);
        }
        mVoiceManager = VoiceSearchManager.getInstance();
        mVoiceManager.initVoiceSearch(this, mSyrevioSpeechObject, getExtraLanguageCode(SettingManager.getLanguageCode(this)));
    }

    /**
     * Reports only the normal video view state, not ExoPlayer; mVideoView must be non-null.
     */
    public boolean isPlayingState() {
        return mVideoView.isInPlaybackState();
    }
}
