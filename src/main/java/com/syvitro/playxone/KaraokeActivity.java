package com.syvitro.playxone;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.syrevio.socket.hanetinterface.ISyrevioMessageListener;
import com.syvitro.playxone.anylistic.SyrevioAnylisticManager;
import com.syvitro.playxone.constants.ICommandConstants;
import com.syvitro.playxone.dataMng.ClientConnectManager;
import com.syvitro.playxone.dataMng.CouchBaseManager;
import com.syvitro.playxone.dataMng.DBDownloadSongManager;
import com.syvitro.playxone.dataMng.NextSongManager;
import com.syvitro.playxone.dataMng.ScoreManager;
import com.syvitro.playxone.dataMng.SettingFromTabManager;
import com.syvitro.playxone.dataMng.UpNextManager;
import com.syvitro.playxone.dataMng.UpNextOnlineManager;
import com.syvitro.playxone.dataMng.VoiceSearchManager;
import com.syvitro.playxone.download.DBDownloadTask;
import com.syvitro.playxone.fragment.FragmentKaraokeHome;
import com.syvitro.playxone.httpstream.NewEncryptManager;
import com.syvitro.playxone.midi.SyrevioLyricProcessor;
import com.syvitro.playxone.midi.SyrevioLyricView;
import com.syvitro.playxone.object.SyrevioAbstractSpeechObject;
import com.syvitro.playxone.object.LoadFromUsbObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.service.SyrevioControlService;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.playxone.suggest.SuggestManager;
import com.syvitro.playxone.util.NetworkInfoSyrevio;
import com.syvitro.playxone.videoview.SyrevioNormalVideoView;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;
import com.syvitro.theme.listener.ISyrevioSpeechListener;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.SyrevioToast;

public class KaraokeActivity extends DBFragmentActivity implements DBFragmentActivity.IDBHDDListener, ISyrevioSpeechListener,
        ICommandConstants, YouTubePlayer.OnInitializedListener, DBFragmentActivity.ISelectSongListener,
        DBFragmentActivity.INetworkListener {

    public static final String TAG = KaraokeActivity.class
            .getSimpleName();

    FragmentKaraokeHome mFragmentKaraokeHome;
    private boolean isDestroy;

    private Handler mDelayHandler = new Handler();
    private Handler mPivotHandler = new Handler();
    // ============================= Youtube
    private YouTubePlayerFragment youTubePlayerFragment;
    // give youTube player.
    private YouTubePlayer youTubePlayer;
    private boolean wasRestored;

    // google progress bar for loading song
    private GoogleProgressBar mGoogleProgressBar;

    private boolean isPausing;
    private boolean isYouTube;
    private boolean isVideoError;

    private SyrevioLyricProcessor mLyricProcessor;
    private SyrevioLyricView mLyricView;
    private FrameLayout mFramelayout;
    private SyrevioToast mSyrevioToast;
    private RelativeLayout mLayoutCheckSerial;
    private TextView mTvCheckSerial;
    private TextView mTvCheckSerialState;
    String videoId;
    String dirStr;
    String pathFileUpdated;
    private String pathSoundCloud;
    private Handler mProxyHandler = new Handler();
    private LinearLayout mLayoutProgressBar;

    public CouchBaseManager mCouchBaseMng;
    public NewEncryptManager mEncryptMng;
    private SyrevioNormalVideoView mVideoView;
    private UpNextManager mUpNextManager;
    private UpNextOnlineManager mUpNextOnlineManager;
    private ScoreManager mScoreManager;
    public Handler mPreventHandler = new Handler();

    private SettingFromTabManager mSettingFromTabManager;

    // flag set while data is loading
    private boolean isLoadingData;

    private Handler mHomeHandler = new Handler();
    private AudioManager audioManager;
    public boolean checkVolume;
    private int volumeAudioSystem;
    public boolean volumeSet;

    private DBDownloadSongManager mDownloadMng;

    private ProgressBar progressBarDownload;

    DBDownloadTask mDbDownloadTask;
    DBDownloadTask mDbDownloadTaskGoogle;
    public VoiceSearchManager mVoiceManager;
    public ClientConnectManager mConnectMng;

    private boolean isCheckingVoice;
    private NextSongManager mNextManager;

    public LoadFromUsbObject mLoadFromUsb;
    private SyrevioAbstractSpeechObject mSyrevioSpeechObject;
    private SuggestManager mSuggestManager;
    private int timeOutInit;

    private boolean isNeedSuggestAgain;
    private boolean isTestMode;
    private Handler mAnimVoiceHandler = new Handler();
    private boolean isSelectAndPlaying;
    private boolean isNextSong;
    private long pivotTimeNext;
    private boolean isFirstTimeSuggest = true;
    private boolean isNeedFadeIn = true;
    /**
     * TYPE_PLAYER starts at 0.
     */
    private int TYPE_PLAYER = 0;

    private CommondComtrolBroadCast mComtrolBroadCast;
    private AccelerateInterpolator mAccelate = new AccelerateInterpolator();
    private DecelerateInterpolator mDecelate = new DecelerateInterpolator();

    // ========================== EXOPLAYER
    private SimpleExoPlayer player;
    private PlayerView mPlayerView;

    private FrameLayout mFramelayoutYoutube;

    private TextView mTvBuffering;
    private boolean isScreenOff;
    private Handler mHDDCheckError = new Handler();
    private boolean isPivotNetworkCheck;

    private Handler mScreenOffHandler = new Handler();

    private Handler mShowPinCode = new Handler();

    private TextView txtPinCode;

    // hides the pin code text
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            txtPinCode.setVisibility(View.GONE);
        }
    };

    private ISyrevioMessageListener mMessageListener = new ISyrevioMessageListener() {
        @Override
        public void onConnected(String s, int i) {
            try {
                if (mFragmentKaraokeHome != null) {
                    mFragmentKaraokeHome.updateConnectState(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateDataWhenRemote(true);
            if (mLoadFromUsb != null) {
                mLoadFromUsb.synchronizeDataFromUSB();
            }
        }

        @Override
        public void onDisconnect() {
            try {
                if (mFragmentKaraokeHome != null) {
                    mFragmentKaraokeHome.updateConnectState(false);
                }
                if (mConnectMng != null) {
                    mConnectMng.startRemoteWithDelay(mMessageListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessageReceived(String s) {
            DBLog.d(TAG, "============>onMessageReceived=" + s);
            try {
                if (!StringUtils.isEmptyString(s)) {
                    // Remote commands are refused until the HDD lookup is done; command 60 with -2
                    // tells the remote this state, so the remote can tell it apart from the
                    // loading case below.
                    if (!mTotalDataMng.isFindHDDDone()) {
                        mConnectMng.sendCommand(60, String.valueOf(-2));
                        return;
                    }
                    // While data is loading, command 60 is answered with -1 instead of running the
                    // command; the HDD check comes first, so -2 takes priority when both hold.
                    if (isLoadingData) {
                        mConnectMng.sendCommand(60, String.valueOf(-1));
                        return;
                    }
                    // message format is "command:extra"
                    String[] ss = s.split(":");
                    // Messages with no colon give a single element and are dropped silently. Only
                    // the first two fields are used, so "5:a:b" runs command 5 with extra "a". A
                    // non-numeric command makes parseInt throw, which the outer catch swallows.
                    if (ss != null && ss.length >= 2) {
                        final int command = Integer.parseInt(ss[0]);
                        final String extra = ss[1];
                        // The listener may be called off the UI thread, so the command is handed
                        // to the UI thread; command and extra are final so the Runnable can
                        // capture them.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A command is first tried as a key press; only if processKeyDown
                                // does not consume it is it passed on with its extra.
                                if (!processKeyDown(command)) {
                                    processOtherCommand(command, extra);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_karaoke);

        initCheckTestModeUI();
        isTestMode = mTotalDataMng.isTestMode();

        isPivotNetworkCheck = ApplicationUtils.isOnline(this);

        mDownloadMng = DBDownloadSongManager.getInstance(getApplicationContext());

        // get view
        mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar1);
        mGoogleProgressBar = (GoogleProgressBar) findViewById(R.id.progressBar1);
        mTvBuffering = (TextView) findViewById(R.id.tv_buffering);
        mTvBuffering.setTypeface(mTypefaceNormal);
        mVideoView = (SyrevioNormalVideoView) findViewById(R.id.video_view);
        mFragmentKaraokeHome = (FragmentKaraokeHome) getSupportFragmentManager().findFragmentById(R.id.fragment_karaoke_home);
        mCouchBaseMng = mTotalDataMng.getCouchBaseManager();

        progressBarDownload = (ProgressBar) findViewById(R.id.progress_download);

        // 1989 is the value passed to ClientConnectManager; the same manager is shared with the
        // USB loader and the settings manager below.
        mConnectMng = new ClientConnectManager(this, 1989);

        mLoadFromUsb = new LoadFromUsbObject(this, mConnectMng);

        SyrevioControlService.startServiceControl(this, false);

        mFramelayout = (FrameLayout) findViewById(R.id.layout_container);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The music stream volume at start is kept so it can be compared with or restored later.
        volumeAudioSystem = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSet = false;
        // The touch listener returns true, so the container consumes every touch and none reach
        // views beneath it.
        mFramelayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        LinearLayout mLayoutScoreNext = (LinearLayout) findViewById(R.id.layout_score_next);

        mUpNextOnlineManager = new UpNextOnlineManager(getApplicationContext(), mTotalDataMng);
        // Suggestions are fetched early so an online song may be ready by the time UpNextManager
        // asks for one.
        mUpNextOnlineManager.startSuggest(50);

        mScoreManager = new ScoreManager(this, mVideoView, mLayoutScoreNext);
        mSuggestManager = SuggestManager.getInstance();
        // The online suggestion, when present, overrides the local one passed in; nothing plays
        // once the activity is destroyed.
        mUpNextManager = new UpNextManager(this, mCouchBaseMng, new UpNextManager.OnSuggestListener() {
            @Override
            public void onSuggest(SongObject songObject) {
                SongObject songObjectOnline = mUpNextOnlineManager.getSongObject();

                if (!isDestroy) {
                    if (songObjectOnline != null) {
                        songObject = songObjectOnline;
                    }
                    if (songObject != null) {
                        isNeedFadeIn = true;
                        playSong(songObject, true);
                        try {
                            String songID = null;
                            if (songObject != null) {
                                songID = songObject.getId();
                            }
                            SyrevioAnylisticManager.getInstance().pushEventGroupContast(
                                    "GROUP_SONG_SELECTION_RELATED", "EVENT_SONG_RECOMMENDED",
                                    mTotalDataMng.getPlaySong(), -1, songID, null, null, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        mSettingFromTabManager = new SettingFromTabManager(this, mConnectMng);

        initEncryptMode();
        initGoogleService();

        setUpToast();

        calculatePercentVolumne();

        // create progress Dialog
        createShimmerProgressDialog();
        createArrayFragment();
        setEnableRecord(false);

        setUpListenerForVideoView();

        setUpMidiLyric();

        registerNetworkBroadcastReceiver(this);

        // The need-suggest-again flag is moved from the shared data manager to this activity and
        // cleared there, so it is acted on once.
        if (mTotalDataMng.isNeedSuggestAgain()) {
            isNeedSuggestAgain = true;
            SettingManager.setJustDownload(this, true);
            mTotalDataMng.setNeedSuggestAgain(false);
        }

        // timeOutInit becomes 1 when suggest songs are already loaded; otherwise it stays 0.
        if (mTotalDataMng.getListSuggestSongs() != null
                && mTotalDataMng.getListSuggestSongs().size() > 0) {
            timeOutInit = 1;
        }

        // init voice manager
        onStartInitData(new IDBCallback() {
            @Override
            public void onAction() {
                setSyrevioListener(KaraokeActivity.this);
                initVoice();

                mNextManager = new NextSongManager(KaraokeActivity.this,
                        mVideoView, findViewById(R.id.layout_next), mAccelate,
                        mDecelate);
                // register broadcast
                setUpUpdateBroadcast();
            }
        }, true);

        mComtrolBroadCast = new CommondComtrolBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.ACTION_SPEECH_TO_TEXT");
        intentFilter.addAction("action.ACTION_STOP_ANIMATION_SPEECH");
        registerReceiver(mComtrolBroadCast, intentFilter);

        // The pin code is shown only while the pin-show setting is on; it is turned off once a
        // non-empty code arrives, so the code appears once. The text is hidden 30 seconds later
        // (30 * 1000 ms) by mRunnable.
        if (SettingManager.getPinShow(this)) {
            new NetworkInfoSyrevio(this).callApiPinCode(new NetworkInfoSyrevio.OnPinCodeApi() {
                @Override
                public void pinCodeBox(String code) {
                    // The API callback may run off the UI thread, so the text update is posted to
                    // it.
                    final String pinData = code;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!TextUtils.isEmpty(pinData)){
                                txtPinCode.setText(getString(R.string.enter_pin_code)+pinData);
                                mShowPinCode.postDelayed(mRunnable, 30 * 1000);
                                SettingManager.setPinShow(KaraokeActivity.this, false);
                            }
                        }
                    });
                }
            });
        }
    }

    private void resetExoplayer() {
        Log.e("nhat","resetExoplayer");
        // Release is posted to the UI thread so it can be called from any thread. Clearing player
        // and trackSelector together means the next playback must build both again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When player is already null this does nothing, so calling it twice has no
                // effect.
                if (player != null) {
                    if (mPlayerView != null) {
                        mPlayerView.setVisibility(View.GONE);
                    }
                    player.release();
                    player = null;
                    trackSelector = null;
                }
            }
        });
    }

    /**
     * Both the normal video view and the ExoPlayer are released; the ExoPlayer part runs later, on
     * the UI thread.
     */
    private void releaseVideo() {
        Log.e("nhat","releaseVideo");
        releaseVideoNormal();
        resetExoplayer();
    }

    /**
     * Callers must check that player and mPlayerView are not null; this method does not.
     */
    private void pausePlayer() {
        // Clearing play-when-ready pauses the player but keeps its position and buffer.
        player.setPlayWhenReady(false);
        player.getPlaybackState();
        mPlayerView.hideController();
    }

    private void startPlayer() {
        player.setPlayWhenReady(true);
        player.getPlaybackState();
        mPlayerView.hideController();

    }

    /**
     * This toggles between pause and play based on play-when-ready. The toast shows only for user
     * commands, but the remote always gets command 85 with -1 for pause or 1 for play.
     */
    public void onActionCheckPlayOnlineVideoState(boolean isCommand) {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                pausePlayer();
                if (isCommand) {
                    mSyrevioToast.showMyToast(R.drawable.ic_pause_circle_fill_white_48dp);
                }
                mConnectMng.sendCommand(85, -1);
                try {
                    // The position in milliseconds is cast to int for the analytics event; this
                    // overflows only past about 24 days.
                    int position = (int) player.getCurrentPosition();
                    SyrevioAnylisticManager.getInstance().pushEventGroupContast(
                            "GROUP_CURRENT_SONG", "EVENT_SONG_PAUSE",
                            mTotalDataMng.getPlaySong(), position, null, null, null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                startPlayer();
                if (isCommand) {
                    mSyrevioToast.showMyToast(R.drawable.ic_play_circle_fill_white_48dp);
                }
                mConnectMng.sendCommand(85, 1);
                try {
                    int position = (int) player.getCurrentPosition();
                    SyrevioAnylisticManager.getInstance().pushEventGroupContast(
                            "GROUP_CURRENT_SONG", "EVENT_SONG_UNPAUSE",
                            mTotalDataMng.getPlaySong(), position, null, null, null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private DataSource.Factory manifestDataSourceFactory;
    private DataSource.Factory mediaDataSourceFactoryAds;
    private DefaultTrackSelector trackSelector;

    /**
     * The media source type comes from the URI, by file extension or path: for example ".m3u8"
     * gives HLS and ".mpd" gives DASH. Anything else that is not recognized falls to TYPE_OTHER,
     * which uses the extractor source for plain files such as MP4.
     */
    private MediaSource buildMediaSource(Uri uri) {
        int type = Util.inferContentType(uri);
        Log.e("TAG", "buildMediaSource + type + " + type);
        switch (type) {
            case C.TYPE_DASH:
                // DASH and SmoothStreaming load manifests with manifestDataSourceFactory and media
                // chunks with mediaDataSourceFactoryAds; both factories must be set before this is
                // called.
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactoryAds),
                        manifestDataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactoryAds),
                        manifestDataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactoryAds).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(
                        mediaDataSourceFactoryAds).createMediaSource(uri);
            // inferContentType returns only the four listed types, so this branch guards against
            // an unexpected value.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

}
