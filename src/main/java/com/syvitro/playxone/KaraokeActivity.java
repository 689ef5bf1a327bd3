/*
 * Runs the main karaoke screen, which takes commands from remote keys, a connected client over the
 * socket manager, speech broadcasts and download broadcasts, and plays songs from the
 * selected-song queue held in mTotalDataMng. Local, encrypted and imported songs and resolved
 * YouTube or SoundCloud links play in SyrevioNormalVideoView. Other online links play in an
 * ExoPlayer instance, and TYPE_PLAYER records which of the two players owns playback. Most
 * end-of-song and error paths go through onActionNextSong, which uses isNextSong so only one
 * advance runs at a time, queues a reset, and lets startNewPlayer play the next song or return to
 * home and up-next suggestions. onStartInitData loads suggestion lists on a background thread,
 * guarded by isLoadingData, and hands them to the home fragment on the UI thread. onDestroy clears
 * every handler so no delayed runnable touches released views.
 */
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
import android.graphics.Color;
import android.media.MediaPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.BaiduSpeechObject;
import com.syvitro.playxone.object.GoogleSpeechObject;
import com.syvitro.playxone.object.ResultObject;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import javax.net.ssl.SSLContext;
import android.view.KeyEvent;
import com.syvitro.playxone.fragment.FragmentKaraokeSearch;
import com.syvitro.playxone.fragment.FragmentKaraokeTurnOff;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.suggest.SuggestObject;
import java.util.ArrayList;
import android.content.Intent;
import com.syvitro.playxone.object.AppObject;
import com.syvitro.playxone.object.GenreObject;
import com.syvitro.playxone.object.SettingObject;
import com.syvitro.playxone.object.UpdateObject;
import com.syvitro.theme.shell.ShellUtils;
import com.syvitro.theme.utils.DirectionUtils;
import java.util.Locale;
import android.util.SparseArray;
import com.google.gson.Gson;
import com.syvitro.playxone.listener.IObjectResultYoutube;
import com.syvitro.playxone.listener.YoutubeParseLinkListener;
import com.syvitro.playxone.object.DropboxCDN;
import com.syvitro.playxone.object.base.BaseResponse;
import com.syvitro.playxone.util.OkHttpHelper;
import com.syvitro.playxone.widget.youtubeExtractor.VideoMeta;
import com.syvitro.playxone.widget.youtubeExtractor.YouTubeExtractor;
import com.syvitro.playxone.widget.youtubeExtractor.YtFile;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.util.List;
import okhttp3.Call;
import okhttp3.Response;
import androidx.fragment.app.FragmentTransaction;
import com.syvitro.playxone.dataHandler.DataUtils;
import com.syvitro.playxone.listener.IObjectResultToken;
import com.syvitro.playxone.object.YouTubeObject;
import com.syvitro.theme.utils.DBListExcuteAction;
import android.widget.Toast;
import androidx.leanback.widget.ArrayObjectAdapter;
import com.syvitro.playxone.dataMng.SyrevioFileManager;
import com.syvitro.playxone.dataMng.TotalDataManager;
import com.syvitro.playxone.object.OptionObject;
import com.syvitro.playxone.object.SingerObject;
import com.syvitro.theme.utils.Base64Utils;
import com.google.gson.GsonBuilder;
import com.syvitro.playxone.download.DBDownloadListener;
import java.net.MalformedURLException;
import org.json.JSONObject;
import android.content.BroadcastReceiver;
import android.content.Context;
import com.google.android.youtube.player.YouTubeInitializationResult;
import java.util.Random;

/**
 * Implements the base activity's listener interfaces for disk mounts, song selection and network
 * changes, plus the speech and YouTube player callbacks. mTotalDataMng, mAnylisticMng,
 * isGoodNetwork and the dialog helpers are not declared here and come from the base types.
 */
public class KaraokeActivity extends DBFragmentActivity implements DBFragmentActivity.IDBHDDListener, ISyrevioSpeechListener,
        ICommandConstants, YouTubePlayer.OnInitializedListener, DBFragmentActivity.ISelectSongListener,
        DBFragmentActivity.INetworkListener {

    public static final String TAG = KaraokeActivity.class
            .getSimpleName();

    /**
     * Home fragment taken from the layout; showHideHomeFragment switches it with a fragment
     * transaction and records its visibility through setIsDBVisibleFragment.
     */
    FragmentKaraokeHome mFragmentKaraokeHome;
    private boolean isDestroy;

    /**
     * Runs the delayed playSong calls from startNewPlayer and the 500 ms download notifications;
     * onResetVideoView clears it, so a pending delayed play is dropped when another reset starts.
     */
    private Handler mDelayHandler = new Handler();
    /**
     * Only schedules the two-second reset of pivotTimeNext used to detect a quick double press of
     * next.
     */
    private Handler mPivotHandler = new Handler();
    // ============================= Youtube
    private YouTubePlayerFragment youTubePlayerFragment;
    // give youTube player.
    private YouTubePlayer youTubePlayer;
    /**
     * Filled in from onInitializationSuccess; a restored player does not load videoId again.
     */
    private boolean wasRestored;

    // google progress bar for loading song
    private GoogleProgressBar mGoogleProgressBar;

    /**
     * Set in onPause and read in onResume, so voice search and suggestions restart only after a
     * real pause and not on the first resume after onCreate.
     */
    private boolean isPausing;
    /**
     * Set on the YouTube branches of addToPlaying; for SoundCloud it is cleared and used to hide
     * the buffering text.
     */
    private boolean isYouTube;
    /**
     * Set by every error path and cleared in onPrepared; while it is true the completion listener
     * does nothing, because the error path has already started the next song.
     */
    private boolean isVideoError;

    /**
     * Singleton lyric engine that draws into mLyricView for songs of type 105; initMidiLyric loads
     * a lyric file into it before playback.
     */
    private SyrevioLyricProcessor mLyricProcessor;
    private SyrevioLyricView mLyricView;
    private FrameLayout mFramelayout;
    private SyrevioToast mSyrevioToast;
    private RelativeLayout mLayoutCheckSerial;
    private TextView mTvCheckSerial;
    private TextView mTvCheckSerialState;
    /**
     * YouTube video id, which is the song id without its leading "Y"; onInitializationSuccess
     * reads it when the YouTube player fragment is the fallback.
     */
    String videoId;
    String dirStr;
    /**
     * Path of the last downloaded update APK; the three download tasks share it and rename the
     * file before installing it.
     */
    String pathFileUpdated;
    /**
     * SoundCloud audio address built in addToPlaying by replacing the tail of the song's file data
     * with the configured key.
     */
    private String pathSoundCloud;
    /**
     * Only cleared in onDestroy.
     */
    private Handler mProxyHandler = new Handler();
    private LinearLayout mLayoutProgressBar;

    /**
     * Opened on a background thread in onStartInitData and closed in onDestroy and when the main
     * disk is unmounted.
     */
    public CouchBaseManager mCouchBaseMng;
    /**
     * Serves encrypted files (paths containing "temp2_new") through a local address; its error
     * listener sends playback into onVideoError.
     */
    public NewEncryptManager mEncryptMng;
    private SyrevioNormalVideoView mVideoView;
    private UpNextManager mUpNextManager;
    private UpNextOnlineManager mUpNextOnlineManager;
    private ScoreManager mScoreManager;
    /**
     * Delays a remote selection by three seconds while the disk reconnect dialog is shown; see
     * checkTimeOutWhenRemote.
     */
    public Handler mPreventHandler = new Handler();

    private SettingFromTabManager mSettingFromTabManager;

    // flag set while data is loading
    private boolean isLoadingData;

    /**
     * Runs the ten-second auto-hide of the home fragment; every call to autoHideHomeWhenFree
     * clears it first, so only the latest schedule counts.
     */
    private Handler mHomeHandler = new Handler();
    private AudioManager audioManager;
    /**
     * Returned from onKeyDown for the volume keys, so it decides whether this activity reports
     * those keys as handled; it is set to false when play or pause throws.
     */
    public boolean checkVolume;
    /**
     * Snapshot of the music stream volume, used as the target level for fade-in; refreshed on
     * volume keys and remote volume commands.
     */
    private int volumeAudioSystem;
    /**
     * Cleared by any key other than media stop and by the next-track command.
     */
    public boolean volumeSet;

    private DBDownloadSongManager mDownloadMng;

    private ProgressBar progressBarDownload;

    /**
     * Shared by the app-update download and the YouTube app download; the progress listener reads
     * its percentage from this field.
     */
    DBDownloadTask mDbDownloadTask;
    /**
     * Separate task for the follow-up download started after the YouTube app installs.
     */
    DBDownloadTask mDbDownloadTaskGoogle;
    public VoiceSearchManager mVoiceManager;
    public ClientConnectManager mConnectMng;

    /**
     * True from the search key's key-down until its key-up; a repeated key-down from a held key
     * therefore hides the search header instead of restarting voice.
     */
    private boolean isCheckingVoice;
    /**
     * Created only in the first onStartInitData callback, so it is null until the first data load
     * finishes.
     */
    private NextSongManager mNextManager;

    /**
     * Browses and removes songs from USB storage; reset and nulled in onDestroy.
     */
    public LoadFromUsbObject mLoadFromUsb;
    private SyrevioAbstractSpeechObject mSyrevioSpeechObject;
    private SuggestManager mSuggestManager;
    /**
     * Passed to setUpTotalInfo on each load; it starts at 1 when suggestion lists already exist
     * and grows after each load and each failed disk check.
     */
    private int timeOutInit;

    /**
     * When true, the next onStartInitData rebuilds suggestions instead of reusing stored lists;
     * startSuggestAgain clears it.
     */
    private boolean isNeedSuggestAgain;
    private boolean isTestMode;
    private Handler mAnimVoiceHandler = new Handler();
    /**
     * True from the moment addToPlaying starts a song until the queued reset; onPrepared then
     * hides the home screen instead of only adjusting the background.
     */
    private boolean isSelectAndPlaying;
    /**
     * Guard for onActionNextSong: set when an advance starts and cleared when a song is prepared,
     * fails or the queue runs empty, so overlapping end and error events cause one advance.
     */
    private boolean isNextSong;
    /**
     * Time of the first of two quick next presses, or 0 when none is pending.
     */
    private long pivotTimeNext;
    /**
     * True until the first load that yields songs, which also starts up-next once and forces
     * suggestion data to be read again.
     */
    private boolean isFirstTimeSuggest = true;
    /**
     * Makes the next onPrepared fade the volume in once; set when the queue runs out and for
     * up-next songs.
     */
    private boolean isNeedFadeIn = true;
    /**
     * 0 means mVideoView owns playback and 1 means the ExoPlayer does; onActionCheckPlayState
     * picks the player to pause or resume from it.
     */
    private int TYPE_PLAYER = 0;

    /**
     * Receives speech broadcasts from another component; registered in onCreate and unregistered
     * in onDestroy.
     */
    private CommondComtrolBroadCast mComtrolBroadCast;
    /**
     * Interpolators handed to NextSongManager for the next-song overlay; set to null in onDestroy.
     */
    private AccelerateInterpolator mAccelate = new AccelerateInterpolator();
    private DecelerateInterpolator mDecelate = new DecelerateInterpolator();

    // ========================== EXOPLAYER
    private SimpleExoPlayer player;
    /**
     * Looked up on first online playback and reused; hidden whenever the ExoPlayer is released.
     */
    private PlayerView mPlayerView;

    /**
     * Container of the YouTube player fragment, shown only while that fragment is the fallback
     * player.
     */
    private FrameLayout mFramelayoutYoutube;

    private TextView mTvBuffering;
    /**
     * Set before the shell turns the screen off, so onPause pauses the video instead of dropping
     * the queue; onResume clears it a second later.
     */
    private boolean isScreenOff;
    /**
     * Holds the 30-second disk error check; a main disk mount cancels it.
     */
    private Handler mHDDCheckError = new Handler();
    /**
     * Network state read at onCreate; it decides whether the proxy address is fetched and, in
     * onNetworkState, whether a reconnect reloads data.
     */
    private boolean isPivotNetworkCheck;

    private Handler mScreenOffHandler = new Handler();

    /**
     * Hides the pin code 30 seconds after it is shown.
     */
    private Handler mShowPinCode = new Handler();

    private TextView txtPinCode;

    // hides the pin code text
    private Runnable mRunnable = new Runnable() {
        // Posted from the pin code callback in onCreate.
        @Override
        public void run() {
            txtPinCode.setVisibility(View.GONE);
        }
    };

    /**
     * Socket listener for the phone client, passed to startConnect in onResume and to the
     * reconnect in onDisconnect.
     */
    private ISyrevioMessageListener mMessageListener = new ISyrevioMessageListener() {
        @Override
        public void onConnected(String s, int i) {
            // A new connection marks the home fragment connected, pushes the full state with
            // isWaitingLoading set, then resends the USB browsing state.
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
            // Schedules a reconnect with the same listener, so the client can return without
            // another onResume.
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
            // Messages arrive on the socket thread; the checks below only read flags and reply,
            // and the real work is posted to the UI thread.
            DBLog.d(TAG, "============>onMessageReceived=" + s);
            try {
                if (!StringUtils.isEmptyString(s)) {
                    // Until the disk is found, every command is refused with reply 60 and value
                    // -2, and while data loads with -1, so the client can tell the two cases
                    // apart.
                    if (!mTotalDataMng.isFindHDDDone()) {
                        mConnectMng.sendCommand(60, String.valueOf(-2));
                        return;
                    }
                    if (isLoadingData) {
                        mConnectMng.sendCommand(60, String.valueOf(-1));
                        return;
                    }
                    // message format is "command:extra"
                    String[] ss = s.split(":");
                    if (ss != null && ss.length >= 2) {
                        final int command = Integer.parseInt(ss[0]);
                        final String extra = ss[1];
                        // Playback commands go through processKeyDown, the same switch as remote
                        // keys; only when it does not handle the code is the command treated as a
                        // client request.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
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

        // Finds the test-mode and pin code views first; txtPinCode must exist before the pin
        // callback below can set its text.
        initCheckTestModeUI();
        // Test mode lets one key load a batch of songs for playback; see startSelectSongForTest.
        isTestMode = mTotalDataMng.isTestMode();

        // Online state at start; onStartInitData fetches the proxy address only when this is true.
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

        mConnectMng = new ClientConnectManager(this, 1989);

        mLoadFromUsb = new LoadFromUsbObject(this, mConnectMng);

        SyrevioControlService.startServiceControl(this, false);

        mFramelayout = (FrameLayout) findViewById(R.id.layout_container);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Starting fade-in target, taken before any fade lowers the stream.
        volumeAudioSystem = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSet = false;
        // Returning true consumes every touch on the container, so touches do not reach the video
        // underneath.
        mFramelayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        LinearLayout mLayoutScoreNext = (LinearLayout) findViewById(R.id.layout_score_next);

        // Starts fetching online suggestions now, so onSuggest can prefer them later.
        mUpNextOnlineManager = new UpNextOnlineManager(getApplicationContext(), mTotalDataMng);
        mUpNextOnlineManager.startSuggest(50);

        mScoreManager = new ScoreManager(this, mVideoView, mLayoutScoreNext);
        mSuggestManager = SuggestManager.getInstance();
        // When up-next chooses a song, an online suggestion replaces the local one if there is
        // one; the song plays with fade-in, and the true flag reaches addToPlaying as
        // isSelectFromPhone, so a connected client is told about it.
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

        // Must run before any encrypted song plays, because addToPlaying asks mEncryptMng for the
        // local stream address.
        initEncryptMode();
        // Updates the security provider and prepares TLS 1.2 before any network stream is opened.
        initGoogleService();

        setUpToast();

        calculatePercentVolumne();

        // create progress Dialog
        createShimmerProgressDialog();
        // Base-class setup; recording starts disabled and is enabled only while speech is
        // captured.
        createArrayFragment();
        setEnableRecord(false);

        setUpListenerForVideoView();

        // Prepares the lyric view once; initMidiLyric fills it for each lyric song.
        setUpMidiLyric();

        registerNetworkBroadcastReceiver(this);

        // The data manager's flag is used once: it moves into this activity, marks data as just
        // downloaded so suggestions are rebuilt, and is cleared at the source.
        if (mTotalDataMng.isNeedSuggestAgain()) {
            isNeedSuggestAgain = true;
            SettingManager.setJustDownload(this, true);
            mTotalDataMng.setNeedSuggestAgain(false);
        }

        // With stored suggestions the first setUpTotalInfo receives 1 instead of 0.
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

        // Speech results may also come from another component as broadcasts; the receiver feeds
        // them into the same speech callbacks used by the local recognizer.
        mComtrolBroadCast = new CommondComtrolBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.ACTION_SPEECH_TO_TEXT");
        intentFilter.addAction("action.ACTION_STOP_ANIMATION_SPEECH");
        registerReceiver(mComtrolBroadCast, intentFilter);

        // The pin code is requested only while the setting allows it; after a non-empty code is
        // shown for 30 seconds the setting is cleared, so it appears once.
        if (SettingManager.getPinShow(this)) {
            new NetworkInfoSyrevio(this).callApiPinCode(new NetworkInfoSyrevio.OnPinCodeApi() {
                @Override
                public void pinCodeBox(String code) {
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

    /**
     * Runs on the UI thread; runOnUiThread runs at once when already there, so inside
     * addToPlayVideoOnline the old player is released before the new one is built. Clearing both
     * references lets the null checks elsewhere tell that no online player exists.
     */
    private void resetExoplayer() {
        Log.e("nhat","resetExoplayer");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
     * Stops both players; used before each new song and at the start of every advance.
     */
    private void releaseVideo() {
        Log.e("nhat","releaseVideo");
        releaseVideoNormal();
        resetExoplayer();
    }

    /**
     * Expects player and mPlayerView to exist; its only caller checks player first.
     */
    private void pausePlayer() {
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
     * Toggles the online player by its play-when-ready flag and mirrors the result to the client
     * with command 85, -1 for paused and 1 for playing; isCommand decides whether the on-screen
     * toast appears.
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
                    // ExoPlayer positions are long milliseconds; the cast fits the analytics call,
                    // which takes an int.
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

    /**
     * Built fresh for each online song in addToPlayVideoOnline before buildMediaSource uses them.
     */
    private DataSource.Factory manifestDataSourceFactory;
    private DataSource.Factory mediaDataSourceFactoryAds;
    private DefaultTrackSelector trackSelector;

    /**
     * Util.inferContentType picks the type from the link's file extension: a path ending in .mpd
     * is DASH, .ism Smooth Streaming, .m3u8 HLS, and anything else a progressive file read by the
     * extractor source.
     */
    private MediaSource buildMediaSource(Uri uri) {
        int type = Util.inferContentType(uri);
        Log.e("TAG", "buildMediaSource + type + " + type);
        switch (type) {
            case C.TYPE_DASH:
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
            default: {
                // The four cases cover every value inferContentType returns here, so this throw is
                // only reached by a type that is not handled above.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }


    /**
     * Plays an online link in a new ExoPlayer on the UI thread; without network it reports the
     * error and moves on to the next song.
     */
    private void addToPlayVideoOnline(final String pathUrl, final String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("nhat", "addToPlayVideoOnline exo: " + pathUrl);
                // Switched first, so play and pause commands target the ExoPlayer from now on.
                TYPE_PLAYER = 1;
                // Reopens the advance guard, so the end or error of this song can move on.
                isNextSong = false;
                if (!ApplicationUtils.isOnline(KaraokeActivity.this)) {
                    onSongOnlineError(true, false);
                    return;
                }
                // Releases both the video view and any earlier ExoPlayer before the new one is
                // created.
                releaseVideo();
                if (mPlayerView == null) {
                    mPlayerView = (PlayerView) findViewById(R.id.player_view);
                }
                if (mPlayerView != null) {
                    mPlayerView.setVisibility(View.VISIBLE);
                    mPlayerView.requestFocus();
                }
                dismissProgressDialog();
                if (mConnectMng != null) {
                    mConnectMng.sendCommand(85, 1);
                }
                // The media factory shares a bandwidth meter so adaptive streams can measure
                // throughput; the manifest factory does not need one.
                mediaDataSourceFactoryAds = new DefaultDataSourceFactory(KaraokeActivity.this,
                        Util.getUserAgent(KaraokeActivity.this, getString(R.string.app_name)), new DefaultBandwidthMeter());
                manifestDataSourceFactory = new DefaultDataSourceFactory(KaraokeActivity.this,
                        Util.getUserAgent(KaraokeActivity.this, getString(R.string.app_name)));

                DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeterA);

                // This selector lives only in the new player; the trackSelector field is not set
                // here.
                DefaultTrackSelector trackSelectorDefault = new DefaultTrackSelector(videoTrackSelectionFactory);
                player = ExoPlayerFactory.newSimpleInstance(KaraokeActivity.this, trackSelectorDefault);
                mPlayerView.setPlayer(player);
                MediaSource mediaSource = buildMediaSource(Uri.parse(pathUrl));
                player.prepare(mediaSource);
                // Playback starts as soon as the source is ready, and the controller is hidden
                // because remote keys drive playback.
                player.setPlayWhenReady(true);
                mPlayerView.hideController();
                player.addListener(new Player.EventListener() {
                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                        Log.e("nhu", "onTimelineChanged: " + reason);
                        if (mConnectMng != null) {
                            mConnectMng.sendCommand(85, 1);
                        }
                        // Reason 0 is the prepared change in this ExoPlayer API; seeking to 1 ms
                        // then starts playback just past the first position.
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
                        // A finished online song reports playing state to the client, reopens the
                        // guard and advances normally.
                        if (playbackState == Player.STATE_ENDED) {
                            if (mConnectMng != null) {
                                mConnectMng.sendCommand(85, 1);
                            }
                            DBLog.e(TAG, "onCompletion exoplayer");
                            isNextSong = false;
                            Log.e("nhat", "onPlayerStateChanged onActionNextSong");
                            onActionNextSong(false, false);
                        }
                        // State 3 is ready, so the buffering overlay is hidden and the next-song
                        // overlay starts over.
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

                    // Every listed error advances with isStop set; the renderer and unexpected
                    // cases also show a network speed toast, and any other type leaves the player
                    // as it is.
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
     * Hides the video view and releases its media.
     */
    private void releaseVideoNormal() {
        mVideoView.setVisibility(View.GONE);
        mVideoView.onRelease(false);
    }


    private void initGoogleService() {
        try {
            // Updates the platform security provider through Play Services; missing or outdated
            // Play Services only logs the exception and the app continues.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext;
            // Gets and initializes a TLS 1.2 context with default keys, trust and random source.
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (NoSuchAlgorithmException | KeyManagementException
                | GooglePlayServicesNotAvailableException
                | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
    }

    private void setUpMidiLyric() {
        mLyricProcessor = SyrevioLyricProcessor.getInstance();
        mLyricView = (SyrevioLyricView) findViewById(R.id.lyric_view_midi);
        mLyricView.setNewTypeFaceForVn();
        mLyricView.setAllowDrawStroke(true);
        mLyricView.setCurrentTypeLyric(1);
    }

    /**
     * Loads the current song's lyric file into the lyric engine; returns false for an empty path
     * or for any exception, including a missing current song.
     */
    private boolean initMidiLyric() {
        SongObject playSong = mTotalDataMng.getPlaySong();
        try {
            String lyricPath = playSong.getLyricPath();
            if (!StringUtils.isEmptyString(lyricPath)) {
                InputStream lyricInputStream = new FileInputStream(new File(lyricPath));
                mLyricProcessor.init(mLyricView);
                // The stream is closed only after the processor has read it.
                mLyricProcessor.processLyricFromFile(false, lyricInputStream, 1);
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
     * On a box that is not active, shows the serial panel and checks on a background thread
     * whether the server knows this serial; the fields of the runnable carry the results to the UI
     * thread.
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
                    if (isNetwork) {
                        result = SyrevioNetUtils.checkDeviceExisted(serialNumber);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Green text means the server returned data for the serial, red means
                            // it did not or the call failed; offline only the no-internet message
                            // is shown.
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
            // For an active box only the serial text is hidden.
            mTvCheckSerial.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the manager that decrypts encrypted song files and serves them locally; its failures
     * are routed into the same error path as the video view.
     */
    private void initEncryptMode() {
        mEncryptMng = new NewEncryptManager("YOUR_KEY_16BYTES");
        mEncryptMng.setOnErrorListener(new NewEncryptManager.onErrorListener() {
            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("nhat", "onError");
                        // Marks the error before onVideoError so a completion event that follows
                        // is ignored.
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
     * Wires completion, error, buffering and prepared events of the video view into score,
     * next-song and client updates.
     */
    private void setUpListenerForVideoView() {
        mVideoView.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Errors already advance, so a completion that follows an error does
                        // nothing.
                        if (!isVideoError) {
                            if (mEncryptMng != null) {
                                mEncryptMng.onStopServer();
                            }
                            SongObject playingSong = mTotalDataMng.getPlaySong();
                            if (playingSong != null &&
                                    !mScoreManager.isShowingScore() &&
                                    SettingManager.getScoreEnable(KaraokeActivity.this)
                            ) {
                                // Reads as (offline and track index 1) or online: with scores on,
                                // an online song always shows the score, while an offline song
                                // shows it only on track 1; an offline song on track 0 advances
                                // directly.
                                if (!playingSong.isOnline()
                                        && mVideoView.getCurrentTrackIndex() == 1
                                        || playingSong.isOnline()) {
                                    onShowScoreVideo();
                                    return;
                                }
                            }
                            // Without a score screen, the score state is reset and the next song
                            // starts.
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
                        // Lets up-next suggest again, because a failed song still counts as the
                        // end of playback.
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
                        // Buffering is shown only for online sources; local files skip it.
                        if (!isPlayingOnline()) {
                            return;
                        }
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            showLoadingBuffering(true, true);
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            // The overlay is removed at buffering end only when the view is in a
                            // playback state, so a buffering end during preparation keeps the
                            // spinner.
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
                        showLoadingBuffering(false, true);
                        // A prepared song ends the advance, so both the guard and the error flag
                        // are cleared here.
                        isNextSong = false;
                        isVideoError = false;
                        allowSuggestAgain();
                        mVideoView.start();
                        if (!mScoreManager.isShowingScore()) {
                            DBLog.d(TAG, "========>isNeedFadeIn=" + volumeAudioSystem);
                            // Fade-in happens once per flag, on the first song after the queue
                            // emptied or after an up-next pick, and raises the volume to
                            // volumeAudioSystem.
                            if (isNeedFadeIn) {
                                isNeedFadeIn = false;
                                mVideoView.startFadeIn(true, volumeAudioSystem);
                            }
                            if (mTotalDataMng.isMidiPlayingSong()) {
                                mLyricProcessor.start();
                            }
                            mScoreManager.onResetState();
                            mNextManager.onResetState(true);
                            // A song started by selection hides the home screen; otherwise the
                            // overlay follows whichever screen is visible, the search header
                            // first.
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
                            // Local songs hide the screens after a while; online songs already hid
                            // them in addToPlaying.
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
                        // Prepared means playback succeeded, so the pending timeout is cancelled
                        // and the client is sent play, track and tone state.
                        cancelTimeOut();
                        updateStateButtonForClient();
                        try {
                            int posPlay = -1;
                            if (mVideoView != null) {
                                posPlay = mVideoView.getCurrentPosition();
                            }
                            // Preparation is reported as an unpause event at the current position,
                            // or -1 without a view.
                            SyrevioAnylisticManager.getInstance().pushEventGroupContast("GROUP_CURRENT_SONG", "EVENT_SONG_UNPAUSE",
                                    mTotalDataMng.getPlaySong(), posPlay, null, null, null, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Common end of all video errors: clears the overlays and the guard, then advances with isStop
     * set.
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
     * The dark overlay is used only when asked for and something plays, either the video view or
     * an ExoPlayer set to play; every other case clears the background to transparent.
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

    /**
     * A language code containing "BAI" selects the Baidu recognizer and any other code the Google
     * one; the extra language code comes from the same setting.
     */
    private void initVoice() {
        if (!SettingManager.getLanguageCode(this).contains("BAI")) {
            mSyrevioSpeechObject = new GoogleSpeechObject(this, this);
        } else {
            mSyrevioSpeechObject = new BaiduSpeechObject(this, this);
        }
        mVoiceManager = VoiceSearchManager.getInstance();
        mVoiceManager.initVoiceSearch(this, mSyrevioSpeechObject, getExtraLanguageCode(SettingManager.getLanguageCode(this)));
    }

    /**
     * True while the video view has prepared media, whether playing or paused; the ExoPlayer is
     * checked separately by callers.
     */
    public boolean isPlayingState() {
        return mVideoView.isInPlaybackState();
    }

	/*check processing*/
	public boolean isPrepaireOnlineVideo() {
		// True only while an online source is still preparing and the loading layout is up; used
		// to refuse turn-off actions during that time.
		return mVideoView.isPlayUriOnline()
				&& !mVideoView.isInPlaybackState()
				&& mLayoutProgressBar.getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onDestroy() {
		// Releases managers, clears every handler and stops the video before the final analytics
		// events; clearing handlers stops delayed runnables from touching released views.
		super.onDestroy();
		Log.e("KaraokeDev", "onDestroy");
		if (mUpNextManager != null) {
			mUpNextManager.onDestroy();
		}

		if (mCouchBaseMng != null)
			mCouchBaseMng.closeDatabase();
		if (mSyrevioSpeechObject != null) {
			mSyrevioSpeechObject.onDestroy();
		}

		if (mLoadFromUsb != null) {
			mLoadFromUsb.onReset();
			mLoadFromUsb = null;
		}

		// Dropping the reference makes later null checks skip client messages.
		mConnectMng = null;

		mDownloadMng.onDestroy();
		mTotalDataMng.resetListDownload();
		mSyrevioToast.onDestroy();

		if (mVoiceManager != null)
			mVoiceManager.onDestroy();
		mScoreManager.onDestroy();
		if (mNextManager != null)
			mNextManager.onDestroy();
		mDecelate = null;
		mAccelate = null;
		mSuggestManager.onDestroy();
		mPreventHandler.removeCallbacksAndMessages(null);
		mScreenOffHandler.removeCallbacksAndMessages(null);
		mProxyHandler.removeCallbacksAndMessages(null);
		mAnimVoiceHandler.removeCallbacksAndMessages(null);
		mHomeHandler.removeCallbacksAndMessages(null);

		mDelayHandler.removeCallbacksAndMessages(null);
		mHDDCheckError.removeCallbacksAndMessages(null);
		mPivotHandler.removeCallbacksAndMessages(null);

		// The queue is replaced by an empty list, so no selected song outlives the activity.
		mTotalDataMng.setListSelectedSongs(new ArrayList<SongObject>());
		mSuggestManager.onDestroy();

		try {
			mVideoView.stopPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mEncryptMng != null)
			mEncryptMng.onDestroy();

		if (mComtrolBroadCast != null) {
			// Unregistered here because onCreate registered it; stopping the animation removes its
			// self-repeating runnable.
			unregisterReceiver(mComtrolBroadCast);
			mComtrolBroadCast.stopRandomRmsdb();
		}

		SyrevioAnylisticManager.getInstance().logEventGroupStartStop("GROUP_HEARTBEAT", "EVENT_APP_FINISH");

		//SONG FINISHED
		SyrevioAnylisticManager.getInstance().pushEventGroupContast("GROUP_CURRENT_SONG", "EVENT_SONG_FINISHED"
				, mTotalDataMng.getPlaySong(), -1, null, null, null, false);
	}

	/**
	 * Rebuilds suggestions when forced, when either stored list is missing or empty, or when the
	 * network is poor; otherwise returns null so the caller keeps the stored lists.
	 */
	public SuggestObject startSuggestAgain(boolean first, boolean isEnableData) {
		ArrayList<SyrevioDataObject> listSong = mTotalDataMng.getListSuggestSongs();
		ArrayList<SyrevioDataObject> listSinger = mTotalDataMng.getListSuggestSingers();
		if (first || listSong == null || listSong.size() == 0
				|| listSinger == null || listSinger.size() == 0 || !isGoodNetwork) {
			SuggestObject object = mSuggestManager.startSuggestData(this, mCouchBaseMng, isEnableData, true);
			isNeedSuggestAgain = false;

			return object;
		}

		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the serial panel reflects the current activation.
		checkSerial();
		// After a screen-off the queue is dropped as on a normal leave, and the flag stays true
		// for one more second before it is cleared.
		if (isScreenOff) {
			if (mFragmentKaraokeHome != null) {
				mFragmentKaraokeHome.onCheckWhenPlayingDone();
			}
			releaseVideoWhenOnPause();

			if (getFragmentSearch() != null) {
				getFragmentSearch().clearPlaylistData();
			}

			mScreenOffHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DBLog.e(TAG, "isScreenOff: " + isScreenOff);
					isScreenOff = false;
				}
			}, 1000);
		}

		if (mConnectMng != null) {
			// The connect call runs on a background thread, since it may block on the network.
			DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
				@Override
				public void run() {
					mConnectMng.startConnect(mMessageListener);
				}
			});
		}

		// Only after a real pause: voice restarts, and data is reloaded when a rebuild is pending,
		// otherwise the home suggestions just restart.
		if (isPausing) {
			isPausing = false;

			setEnableRecord(false);

			if (mVoiceManager != null)
				mVoiceManager.onResume();

			if (isNeedSuggestAgain) {
				onStartInitData(null, false);
			} else {
				if (mFragmentKaraokeHome != null) {
					mFragmentKaraokeHome.startSuggest(false);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("KaraokeDev", "onPause resetExoplayer");
		// The online player is released on every pause; only the video view has the screen-off
		// exception below.
		resetExoplayer();
		if (mConnectMng != null) {
			// The remote link and broadcaster stop while paused and onResume reconnects.
			mConnectMng.stopRemote();
			mConnectMng.onStopBroadcaster();

			if (mFragmentKaraokeHome != null) {
				mFragmentKaraokeHome.updateConnectState(false);
			}
		}

		isPausing = true;
		if (mUpNextManager != null) {
			mUpNextManager.stopSuggest();
		}
		if (mVoiceManager != null)
			mVoiceManager.onResetState();
		// Recording is disabled again on resume.
		setEnableRecord(true);
		// Normally leaving the screen drops the queue; during a screen-off the video view is only
		// paused so it can be dealt with on resume.
		if (!isScreenOff)
			releaseVideoWhenOnPause();
		else {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				try {
					int time = -1;
					if (mVideoView != null)
						time = mVideoView.getCurrentPosition();

					/*SONG PAUSE*/
					SyrevioAnylisticManager.getInstance().pushEventGroupContast("GROUP_CURRENT_SONG", "EVENT_SONG_PAUSE"
							, mTotalDataMng.getPlaySong(), time, null, null, null, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Does nothing with an empty queue; otherwise stops the current song, removes the queue head
	 * from the search playlist view with status 65, brings back home or search, and empties the
	 * queue.
	 */
	private void releaseVideoWhenOnPause() {
		if (mTotalDataMng.getListSelectedSongs() != null && mTotalDataMng.getListSelectedSongs().size() > 0) {
			onResetVideoView(null, false);
			mNextManager.stopShowAnim();
			updateStatusHome();
			checkFragmentPower();

			SongObject song = mTotalDataMng.removeSelectedSong(KaraokeActivity.this, 0);
			FragmentKaraokeSearch fragmentSearch = getFragmentSearch();
			if (song != null && fragmentSearch != null)
				fragmentSearch.editPlaylist(song, 65, false);

			mVideoView.setVisibility(View.GONE);
			if (mPlayerView != null)
				mPlayerView.setVisibility(View.GONE);
			updateBackground(false);

			if (fragmentSearch == null)
				showHideHomeFragment(true);
			else
				fragmentSearch.checkShowWhenPlayingDone();
			// The whole queue is replaced, not only the head removed above.
			mTotalDataMng.setListSelectedSongs(new ArrayList<SongObject>());
			showLoadingBuffering(false, true);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Ends the held-key state set by onLongPressToStartVoice.
		isCheckingVoice = false;
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Synchronized so two callers cannot start recognition together; offline it only shows the
	 * lost-internet status and returns false.
	 */
	public synchronized boolean startVoice(boolean isResume) {
		if (ApplicationUtils.isOnline(this)) {
			return mVoiceManager.startRecognition(this, isResume);
		} else {
			setTextVoiceStatus(R.string.info_lose_internet);
		}
		return false;
	}

	/**
	 * Stops recognition, disables recording and resets the search screen's voice animation and
	 * status; failures are logged.
	 */
	public void stopVoice() {
		try {
			mVoiceManager.stopRecognition();
			setEnableRecord(false);
			FragmentKaraokeSearch fragmentSearch = getFragmentSearch();
			if (fragmentSearch != null) {
				fragmentSearch.resetRadius();
			}
			setTextVoiceStatus("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works only after the disk is found. The first key-down closes the turn-off screen, then
	 * opens search, which starts voice, or starts voice in the open search; repeated key-downs
	 * while the key is held only hide the search header.
	 */
	private void onLongPressToStartVoice() {
		if (mTotalDataMng.isFindHDDDone()) {
			if (!isCheckingVoice) {
				checkFragmentPower();
				isCheckingVoice = true;
				FragmentKaraokeSearch fragmentSearch = getFragmentSearch();
				if (fragmentSearch == null) {
					if (!ApplicationUtils.isOnline(this))
						setTextVoiceStatus(R.string.info_lose_internet);
					goToSearch();
				} else {
					if (startVoice(false)) {
						setTextVoiceStatus(R.string.title_preparing);
						fragmentSearch.setStatusWhenStartingVoice();
					}
				}
				showHideHomeFragment(false);
				updateBackground(false);
			} else {
				autoHideSearch();
			}
		}
	}

	/*Opens the search screen, or shows its header when it is already open*/
	private void onGoShowSearch() {
		// Type 70 tells the new search fragment how to open; an open search only shows its header.
		if (mTotalDataMng.isFindHDDDone()) {
			FragmentKaraokeSearch fragmentSearch = getFragmentSearch();
			if (fragmentSearch == null)
				goToSearch(70);
			else {
				setTextVoiceStatus("");
				fragmentSearch.updateStatusHeader(true);
			}
			showHideHomeFragment(false);
			updateBackground(false);
		}
	}

	/**
	 * Type 68 opens search on the playlist; an open search switches to it.
	 */
	private void onGoToPlaylist() {
		if (mTotalDataMng.isFindHDDDone()) {
			checkFragmentPower();

			FragmentKaraokeSearch fragmentSearch = getFragmentSearch();
			if (fragmentSearch == null)
				goToSearch(68);
			else
				fragmentSearch.startShowPlaylist();

			showHideHomeFragment(false);
			updateBackground(false);
		}
	}

	/**
	 * Leaves the turn-off screen if it is showing, so the action that called this appears over the
	 * normal screens.
	 */
	private void checkFragmentPower() {
		FragmentKaraokeTurnOff fragmentKaraokeTurnOff = getFragmentPower();
		if (fragmentKaraokeTurnOff != null) {
			fragmentKaraokeTurnOff.backToHome(this, false);
			updateBackground(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles keys in a fixed order: turn-off screen, search, test key, D-pad over playback,
		// menu, playback commands, then the visible fragment, back and volume; the first match
		// wins.
		DBLog.e(TAG, "onKeyDown: "+keyCode);
		// Any key other than media stop clears volumeSet.
		if (volumeSet && keyCode != KeyEvent.KEYCODE_MEDIA_STOP)
			volumeSet = false;

		// The turn-off screen sees keys first and can consume them.
		FragmentKaraokeTurnOff fragmentPower = getFragmentPower();
		if (fragmentPower != null && fragmentPower.onKeyDown(keyCode, event))
			return true;

		/*SEARCH KEY STARTS VOICE SEARCH*/
		if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == 145) {
			onLongPressToStartVoice();
			return true;
		}
			// In test mode key code 8 fills the queue for testing.
			if (keyCode == 8 && isTestMode) {
				startSelectSongForTest();
				return true;
			}

			FragmentKaraokeSearch fragmentSearch = getFragmentSearch();
			/*D-PAD KEYS BRING UP SEARCH WHILE A VIDEO IS PLAYING*/
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
					|| keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				// Only with no turn-off screen: over playing video the D-pad opens search; on the
				// visible home, left resets the focused item and the key then continues.
				if (fragmentPower == null) {
					if (!mFragmentKaraokeHome.isDBVisibleFragment()) {
						if (fragmentSearch == null || !fragmentSearch.isShowingHeader()) {
							if (isPlayingState()) {
								onGoShowSearch();
								return true;
							} else if (player!= null && player.getPlayWhenReady()) {
								onGoShowSearch();
								return true;
							}
						}
					} else {
						if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
							mFragmentKaraokeHome.resetFocusSelect();
					}
				}
			}

			// Menu opens the playlist except during screen-off.
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (!isScreenOff) {
					onGoToPlaylist();
					return true;
				}
			}

			// Playback commands also close the turn-off screen and restart the auto-hide timers.
			if (processKeyDown(keyCode)) {
				checkFragmentPower();
				autoHideWhenVideoPlaying();
				return true;
			}


			if (fragmentSearch != null) {
				if (fragmentSearch.onKeyDown(keyCode, event))
					return true;
			} else {
				// With no search screen, any key restarts the home auto-hide without hiding
				// immediately.
				autoHideHomeWhenFree(false);

				if (mFragmentKaraokeHome.isDBVisibleFragment()) {
					if (mFragmentKaraokeHome.onKeyDown(keyCode, event))
						return true;
				}

				// Back during playback toggles home when the home fragment did not consume it.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (isPlayingState() || (player != null && player.getPlayWhenReady())) {
						if (checkShowHideHome())
							return true;
					}
				}
			}


			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// The volume is refreshed so the next fade-in uses the level the user just set.
				volumeAudioSystem = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				return checkVolume;
			}
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Toggles home visibility and the overlay to match; returns true only when the visibility
	 * actually changed.
	 */
	private boolean checkShowHideHome() {
		mFragmentKaraokeHome.resetFocusSelect();
		boolean show = !mFragmentKaraokeHome.isDBVisibleFragment();
		updateBackground(show);
		if (showHideHomeFragment(show))
			return true;

		return false;
	}

	public FragmentKaraokeSearch getFragmentSearch() {
		return (FragmentKaraokeSearch) getSupportFragmentManager().findFragmentByTag(
				"TAG_KARAOKE_DETAIL");
	}

	public FragmentKaraokeTurnOff getFragmentPower() {
		return (FragmentKaraokeTurnOff) getSupportFragmentManager().findFragmentByTag(
				"TAG_KARAOKE_TURN_OFF");
	}

	@Override
	public boolean isChecking() {
		// backStack is a base-class call; when it goes back a screen, the overlay is forced on and
		// home may be hidden at once.
		if (backStack(null)) {
			updateBackground(true);
			autoHideHomeWhenFree(true);
			return true;
		}
		return super.isChecking();
	}

	@Override
	public void mountHDD(String path, boolean isMainPoint, boolean isDashConnect) {
		// A main disk mount cancels the pending error check and reloads all data with a progress
		// dialog; another mount only tells the client, with 89 and 1 when isDashConnect is set,
		// then 19 and "1".
		if (isMainPoint) {
			mHDDCheckError.removeCallbacksAndMessages(null);
			onStartInitData(null, true);
		} else {
			if (isDashConnect)
				mConnectMng.sendCommand(89, 1);
			mConnectMng.sendCommand(19,
					String.valueOf(1));
		}
	}

	@Override
	public void unMountHDD(String path, boolean isMainPoint, boolean isDashConnect) {
		// Losing the main disk closes the database on a background thread behind a progress
		// dialog.
		if (isMainPoint) {
			showIndicatorProgressDialog();
			DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
				@Override
				public void run() {
					if (mCouchBaseMng != null)
						mCouchBaseMng.closeDatabase();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
						}
					});
				}
			});
		} else {
			if (mLoadFromUsb != null) {
				String currentPath = mLoadFromUsb.getCurrentPath();
				DBLog.d(TAG, "======>currentPath="
						+ currentPath + "==>path="
						+ path);
				if (!StringUtils
						.isEmptyString(currentPath)) {
					SongObject playSong = mTotalDataMng.getPlaySong();
					if (playSong != null) {
						// A song ending in "_U" came from local storage; if its audio or video
						// lies under the removed mount, for example "/mnt/usb1/a.mp3" under
						// "/mnt/usb1", playback advances.
						if (playSong.getId().endsWith("_U")) {
							String audioPath = playSong.getAudioPath();
							String videoPath = playSong.getVideoPath();
							if ((audioPath != null && audioPath.startsWith(path))
									|| (videoPath != null && videoPath.startsWith(path))) {
								isNextSong = false;
								onActionNextSong(false, false);
							}
						}
					}

					// The USB root itself never triggers the back-stack check; only
					// a browsed path under the removed mount does.
					if (!currentPath.equalsIgnoreCase(SyrevioFileManager.USB_ROOT)) {
						// The browsing screen goes back only when its path lies under the removed
						// mount.
						if (currentPath.startsWith(path)) {
							isChecking();
						}
					}

					mLoadFromUsb.offUSBMode();
				}
			}

			// Removes queued songs from that mount and reports whether anything changed.
			boolean update = mTotalDataMng
					.removeAllSongFromUSB(path);
			// For the other disk type the client is told with 89 and -1, a song of type -6
			// advances, banned songs are removed, and an update is always sent.
			if (isDashConnect) {
				mConnectMng.sendCommand(89, -1);
				isChecking();
				SongObject playSong = mTotalDataMng.getPlaySong();
				if (playSong != null) {
					if (playSong.getType() == -6) {
						isNextSong = false;
						onActionNextSong(false, false);
					}
				}
				mTotalDataMng.removeAllBannedSong(KaraokeActivity.this);
				update = true;
			}
			// The client receives a fresh state only when the lists changed.
			if (update)
				updateDataWhenRemote(false);
		}
	}

	/**
	 * Loads suggestions on a background thread and publishes them on the UI thread; a call while
	 * loading, or before the database manager exists, returns without running the callback.
	 */
	public void onStartInitData(final IDBCallback mCallback,
			final boolean showProgress) {

		if (mCouchBaseMng == null || isLoadingData) {
			return;
		}

		// Set on the calling thread before the task starts, so remote messages during the load get
		// the -1 reply.
		isLoadingData = true;

		if (showProgress) {
			showIndicatorProgressDialog();
		}

		DBExecutorSupplier.getInstance().forBackgroundTasks()
				.execute(new Runnable() {

					private ArrayList<GenreObject> mListGenreObjects;
					private ArrayList<SyrevioDataObject> mListSingers;
					private ArrayList<SyrevioDataObject> mListSongs;
					private UpdateObject mUpdateObject;

					@Override
					public void run() {

						// Connects the disk, reads update info and may fetch the proxy address,
						// all before the database is opened.
						autoConnectHDD();

						mUpdateObject = SyrevioNetUtils.getUpdateInfo();

						if (mUpdateObject != null) {

							int delta = mUpdateObject.getUpNext();

							DBLog.d(TAG, "===========>delta=" + delta);

							// A negative up-next value from the server leaves the stored setting
							// unchanged.
							if (delta >= 0) {

								SettingManager.setUpNext(
										KaraokeActivity.this, delta);
								mUpNextManager.calculateAgainMax();

							}
						}

						getPreLink();

						if (isPivotNetworkCheck) {
							checkProxyChinese();
						}

						// Stays true when the database is already open; a failed open skips
						// suggestions, and the UI step falls back to stored lists.
						boolean isInitiated = true;

						if (!mCouchBaseMng.isInitDone()) {
							isInitiated = mCouchBaseMng.openDatabase(
									KaraokeActivity.this,
									SettingManager
											.getMainDirectory(KaraokeActivity.this));
						}

						if (isInitiated) {
							boolean isNeedReSuggest = isNeedSuggestAgain;
							ArrayList<SyrevioDataObject> listSongSuggests = mTotalDataMng
									.getListSuggestSongs();
							ArrayList<SyrevioDataObject> listSingerSuggests = mTotalDataMng
									.getListSuggestSingers();

							// Missing or empty lists force a rebuild even when no rebuild was
							// requested.
							if (listSongSuggests == null
									|| listSongSuggests.size() == 0
									|| listSingerSuggests == null
									|| listSingerSuggests.size() == 0) {
								isNeedReSuggest = true;
							}

							if (isNeedReSuggest) {
								// Suggestion data is read again after a download finished or on
								// the first load.
								boolean needReDownloadData = SettingManager
										.hasJustDownload(KaraokeActivity.this)
										|| isFirstTimeSuggest;
								// Passes the field, not isNeedReSuggest; startSuggestAgain still
								// rebuilds on empty lists and clears the field.
								SuggestObject mSuggestObject = startSuggestAgain(
										isNeedSuggestAgain, needReDownloadData);

								if (mSuggestObject != null) {
									mListSongs = mSuggestObject
											.getListSongObjects();
									mListSingers = mSuggestObject
											.getListSingerObjects();

									ArrayList<GenreObject> listGenres = mTotalDataMng
											.getListGenreObjects();

									if (listGenres != null
											&& listGenres.size() > 0) {

										// Builds a fresh genre list for the home screen instead of
										// changing the stored one.
										mListGenreObjects = new ArrayList<GenreObject>();

										for (GenreObject mGenreObject : listGenres) {

											// Skip genres that are not displayed
											if (isNoNeedDisplayGenres(mGenreObject
													.getId())) {
												continue;
											}

											// A genre is kept only when this query returns at
											// least one song, so empty genres do not appear on the
											// home screen.
											ArrayList<SyrevioDataObject> listSongs = mCouchBaseMng
													.getDatasOfGenres(
															-1,
															String.valueOf(mGenreObject
																	.getId()),
															1);

											if (listSongs != null
													&& listSongs.size() > 0) {
												mListGenreObjects
														.add(mGenreObject);
											}
										}

										mTotalDataMng
												.setListSuggestGenreObjects(mListGenreObjects);
									}

								}
							}
						}

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								dismissProgressDialog();

								// An empty or skipped rebuild leaves the stored lists in use; a
								// non-empty one replaces them.
								if (mListSingers == null
										|| mListSingers.size() == 0
										|| mListSongs == null
										|| mListSongs.size() == 0) {
									mListSongs = mTotalDataMng
											.getListSuggestSongs();
									mListSingers = mTotalDataMng
											.getListSuggestSingers();
									mListGenreObjects = mTotalDataMng
											.getListSuggestGenreObjects();
								} else {
									mTotalDataMng.setListSuggestSongs(mListSongs);
									mTotalDataMng.setListSuggestSingers(mListSingers);
								}

								if (mFragmentKaraokeHome != null) {
									mFragmentKaraokeHome.setUpTotalInfo(
											mListSongs, mListSingers,
											mListGenreObjects, true, timeOutInit);
								}

								// The callback runs before isLoadingData is cleared, so work it
								// starts still sees the load in progress.
								if (mCallback != null) {
									mCallback.onAction();
								}

								isLoadingData = false;
								timeOutInit++;

								// With songs, home suggestions start and the first such load also
								// starts up-next once if the data manager asks for it; without
								// songs a disk check is scheduled for 30 seconds later.
								if (mListSongs != null && mListSongs.size() > 0) {

									if (mFragmentKaraokeHome != null) {
										mFragmentKaraokeHome.startSuggest(isFirstTimeSuggest);
									}

									if (isFirstTimeSuggest) {
										isFirstTimeSuggest = false;

										if (mUpNextManager != null
												&& mTotalDataMng
														.isNeedUpNext()) {
											mTotalDataMng
													.setNeedUpNext(false);

											mUpNextManager
											.startSuggest(null);
										}
									}

									autoCheckProxy();

								} else {
									startCheckErrorHDD();
								}
							}
						});
					}
				});

	}

	/**
	 * Runs on the loading thread; an address is fetched only when none is stored, and an empty
	 * answer stores nothing, so the next load tries again.
	 */
	final void checkProxyChinese() {
		if (StringUtils.isEmptyString(mTotalDataMng.getProxyIp())) {
			String proxyIp = SyrevioNetUtils.getIPProxySyrevioVoice();

			if (!StringUtils.isEmptyString(proxyIp)) {
				mTotalDataMng.setProxyIp(proxyIp);
			}
		}
	}

	@Override
	public void openApp(AppObject mAppObject) {
		ApplicationUtils.openApp(this, mAppObject.getPackageName());
	}

	/**
	 * Ignored while a score shows. Id 34 opens the app manager, 32 settings, 36 the network
	 * manager and 40 help, both with start_from 56, and 41 the turn-off screen; other ids do
	 * nothing.
	 */
	public void goToSetting(SettingObject settingObjectType) {

		if (mScoreManager.isShowingScore()) {
			return;
		}

		switch (settingObjectType.getId()) {
		case 34:

			DirectionUtils.changeActivity(this, R.anim.slide_in_from_right,
					R.anim.slide_out_to_left,false, new Intent(this,
							AppManagerActivity.class));
			break;

		case 32:

			DirectionUtils.changeActivity(this, R.anim.slide_in_from_right,
					R.anim.slide_out_to_left,true, new Intent(this,
							SettingActivity.class));
			break;

		case 36:

			Intent mIntent;
			mIntent = new Intent(KaraokeActivity.this,
					NetworkManagerActivity.class);
			mIntent.putExtra("start_from", 56);
			DirectionUtils
					.changeActivity(this, R.anim.slide_in_from_right,
							R.anim.slide_out_to_left, false, mIntent);
			break;

		case 40:

			mIntent = new Intent(this, HelpActivity.class);
			mIntent.putExtra("start_from", 56);
			DirectionUtils
					.changeActivity(this, R.anim.slide_in_from_right,
							R.anim.slide_out_to_left, false, mIntent);
			break;

		case 41:
			goToTurnOffScreen();
			break;

		default:
			break;
		}

	}

	/**
	 * Acts only when backStack reports true and no online video is preparing; the shell calls run
	 * on a background thread, type 73 turning the screen off and 80 rebooting.
	 */
	public void onActionTurnOff(final int type) {
		if (backStack(null)) {
			if (isPrepaireOnlineVideo()) {
				showToast(R.string.info_box_loading);
				return;
			}

			updateBackground(false);

			DBExecutorSupplier.getInstance().forBackgroundTasks()
					.execute(new Runnable() {

						@Override
						public void run() {

							// 73: turn the screen off, 80: reboot
							if (type == 73) {

								if (ShellUtils.isScreenOn()) {
									// Set before the screen goes off, so the onPause that follows
									// keeps the queue.
									isScreenOff = true;
									ShellUtils.screenOffDevice();
								}

							} else if (type == 80) {
								ShellUtils.rebootDevice();
							}
						}
					});

		}
	}

	/**
	 * Starts recognition before the search screen opens with type 69.
	 */
	public void goToSearch() {
		startVoice(false);
		goToSearch(69);
	}

	public void goToSearch(int type) {

		// At most one search fragment exists; a second call while it is open does nothing.
		if (getFragmentSearch() != null) {
			return;
		}

		// The search screen works on a copy of the suggestions.
		mTotalDataMng.cloneListSuggestSongInSearch();
		mFramelayout.setBackgroundColor(0);
		Bundle mBundle = new Bundle();
		mBundle.putInt("t", type);

		goToFragment("TAG_KARAOKE_DETAIL",
				R.id.layout_container, FragmentKaraokeSearch.class.getName(),
				R.id.fragment_karaoke_home, mBundle);
	}

	/**
	 * Opens the turn-off fragment over home, hides home and forces the overlay.
	 */
	public void goToTurnOffScreen() {
		Bundle bundle = new Bundle();
		goToFragment("TAG_KARAOKE_TURN_OFF", R.id.layout_container,
				FragmentKaraokeTurnOff.class.getName(),
				R.id.fragment_karaoke_home, bundle);
		showHideHomeFragment(false);
		updateBackground(true);
	}

	// ==========
	// SPEECH TO TEXT
	// ==============

	@Override
	public void onResults(String results) {

		// Sends the recognized text to the open search screen in upper case with Locale.US, so
		// "hello" becomes "HELLO" on any device language; empty results change nothing, and
		// recognition stops in every case.
		FragmentKaraokeSearch lastFragment = (FragmentKaraokeSearch) getSupportFragmentManager()
				.findFragmentByTag("TAG_KARAOKE_DETAIL");

		if (lastFragment != null) {

			lastFragment.startHideHeaderAuto();

			if (!StringUtils.isEmptyString(results)) {
				lastFragment.setDataSearch(results.toUpperCase(Locale.US));
			}
		}

		stopVoice();

	}

	@Override
	public void onRmsChanged(final float rmsdB) {

		// Only positive levels animate, each 100 ms later on the UI handler.
		if (rmsdB > 0) {
			mAnimVoiceHandler.postDelayed( new Runnable() {

				@Override
				public void run() {

					FragmentKaraokeSearch lastFragment = (FragmentKaraokeSearch) getSupportFragmentManager()
							.findFragmentByTag("TAG_KARAOKE_DETAIL");

					if (lastFragment != null) {
						lastFragment.updateAnim(rmsdB);

					}
				}
			}, 100);
		}
	}

	@Override
	public void onError(int errorCode) {

		// Any recognizer error stops voice, shows the error status and lets the search header
		// hide.
		stopVoice();

		setTextVoiceStatus(getString(R.string.info_recognize_error));

		FragmentKaraokeSearch lastFragment = getFragmentSearch();
		if (lastFragment != null) {
			lastFragment.startHideHeaderAuto();
		}
	}

	@Override
	public void onReadyForSpeech() {

		// Google recording is enabled as soon as the recognizer is ready, Baidu recording only at
		// the start of speech below.
		if (!SettingManager.getLanguageCode(this).contains("BAI")) {
			setEnableRecord(true);
		}

		setTextVoiceStatus(R.string.title_please_say);

		FragmentKaraokeSearch lastFragment = getFragmentSearch();
		if (lastFragment != null) {
			lastFragment.showHideControlWhenStartRecoginizing();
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

	/**
	 * Does nothing when search is not open.
	 */
	public void setTextVoiceStatus(String val) {
		FragmentKaraokeSearch mFragmentKaraokeSuggestDetail = (FragmentKaraokeSearch) getSupportFragmentManager()
				.findFragmentByTag("TAG_KARAOKE_DETAIL");

		if (mFragmentKaraokeSuggestDetail != null) {
			mFragmentKaraokeSuggestDetail.setTextHintStatus(val);
		}

	}

	public void setTextVoiceStatus(int val) {
		setTextVoiceStatus(getString(val));
	}

	/**
	 * Checks the song's file data first; an online song without a video path gets its stream link
	 * built and returned, any other song returns its video path, which may be empty.
	 */
	private String processVideoPathBeforeRunning(SongObject mSongObject, int credits) {

		mTotalDataMng.checkSongFileData(this, mSongObject,
				false);
		// An online song has no local path; it plays from the stream link built for its file.
		if (mSongObject.isOnline() && StringUtils.isEmptyString(mSongObject.getVideoPath())) {
			mTotalDataMng.getLinkStream(mSongObject);
			return mSongObject.getLinkStream();
		}

		return mSongObject.getVideoPath();
	}

    public void addToPlaying(SongObject mSongObject, boolean isInserting, boolean isAddToPlaying, IDBCallback mCallback, boolean isSelectFromPhone) {
        // Runs on a background executor; a null song returns without calling mCallback.
        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                if (mSongObject == null) return;
                //kiểm tra song sau thư mục hd phone, nếu directory chưa thiết lập xong thì lỗi song
                if (mSongObject.getType() == -6
                        && StringUtils.isEmptyString(SettingManager.getKeyDirectory(KaraokeActivity.this))) {
                    onSongError(isAddToPlaying, true);
                    return;
                }

                // The song type decides the branch: 105 needs a lyric file, and 105 and 112 play
                // an audio file over a background video.
                int typeSong = mTotalDataMng.getTypeSongData(mSongObject);
                final String videoPath = processVideoPathBeforeRunning(mSongObject, typeSong);
                Log.e("karaoke_dbg", "Song name: " + mSongObject.getFullName() + "\nisOnline: " + mSongObject.isOnline() + "\npath: " + mSongObject
                        .getVideoPath());
                try {
                    // A song is added only with a path or as an online song; otherwise the else
                    // branch reports it.
                    if (!StringUtils.isEmptyString(videoPath) || mSongObject.isOnline()) {
                        // Without explicit play, this activity is passed to addSong, and a song
                        // chosen on the phone is passed with false in the last argument.
                        final boolean isGood = mTotalDataMng.addSong(mSongObject, isInserting, isAddToPlaying, isAddToPlaying ? null : KaraokeActivity.this, !isSelectFromPhone);
                        if (isGood) {
                            // A song plays when asked to, or when it is now the only queued song;
                            // adding to an empty queue starts it, while adding to a queue of one
                            // only waits.
                            boolean isPlay = isAddToPlaying || mTotalDataMng.getListSelectedSongs().size() == 1;
                            // Check song type lyric midi
                            if (isPlay && typeSong == 105) {
                                // A lyric song whose lyric file fails to load is reported before
                                // any player is touched.
                                if (!initMidiLyric()) {
                                    onSongError(isAddToPlaying, true);
                                    return;
                                }
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The caller's callback runs on the UI thread before playback
                                    // starts.
                                    if (mCallback != null) mCallback.onAction();
                                    String finalVideoPath = videoPath;
                                    if (isPlay) {
                                        releaseVideo();
                                        // Encrypted paths are served through a local stream address
                                        if (!StringUtils.isEmptyString(videoPath) && videoPath.contains("temp2_new")) {
                                            finalVideoPath = mEncryptMng.getPath(videoPath);
                                            // No local address, or one with port 0, means the
                                            // decrypting server did not start, so the song is
                                            // reported as a video error.
                                            if (finalVideoPath == null || finalVideoPath != null && finalVideoPath.contains("127.0.0.1:0")) {
                                                onSongError(isAddToPlaying, false);
                                                return;
                                            }
                                        }
                                        if (typeSong == 105) {
                                            mLyricView.setVisibility(View.VISIBLE);
                                        }
                                        // Online songs show the buffering spinner and hide home
                                        // and search at once, since preparation can take a while.
                                        if (mSongObject.isOnline()) {
                                            cancelTimeOut();
                                            showLoadingBuffering(true, true);
                                            if (mFragmentKaraokeHome.isDBVisibleFragment()) {
                                                showHideHomeFragment(false);
                                                updateBackground(false);
                                            }
                                            autoHideSearch();
                                        }
                                        // Playback from here counts as a selection, which
                                        // onPrepared uses to hide home.
                                        isSelectAndPlaying = true;
                                        // Each new song starts at neutral pitch.
                                        mTotalDataMng.setSoundTouchPitch(0F);
                                        // A YouTube song goes through its own link fallbacks below.
                                        if (mSongObject.isOnline() && !mSongObject.getId().startsWith("Y")) {
                                            // Non-YouTube online songs go to the ExoPlayer; an
                                            // empty link reports the error and advances, and no
                                            // network reports the loss.
                                            if (ApplicationUtils.isOnline(getApplicationContext())) {
                                                if (StringUtils.isEmptyString(videoPath)) {
                                                    onSongOnlineError(isAddToPlaying, true);
                                                    onActionNextSong(false, false);
                                                } else {
                                                    addToPlayVideoOnline(videoPath, "");
                                                }
                                            } else {
                                                onSongOnlineError(isAddToPlaying, false);
                                                return;
                                            }

                                        } else {
                                            // Types 112 and 105 go to the audio branch below;
                                            // other types are YouTube, SoundCloud or plain video.
                                            if (typeSong != 112 && typeSong != 105) {
                                                if (mSongObject.getId().startsWith("Y")) {// play youtube link
                                                    isYouTube = true;
                                                    if (mTotalDataMng != null) {
                                                        DBLog.e(TAG, "processVideoPathBeforeRunning =====> Song Id = " + mSongObject.getId()
                                                                + "\nSong Name: " + mSongObject.getFullName() + "\n " + mSongObject.getVideoPath());
                                                        isNextSong = false;
                                                        mSongObject.setIsOnline(true);
                                                        // With link extraction on, only songs not served by
                                                        // the app's server show the buffering spinner; the
                                                        // others show the progress dialog.
                                                        if (SettingManager.getEnableGetLinkStreamYoutube(KaraokeActivity.this)) {
                                                            if (!mSongObject.isServerSyrevio()) {
                                                                showLoadingBuffering(true, true);
                                                            } else {
                                                                showIndicatorProgressDialog("");
                                                            }
                                                        } else {
                                                            showIndicatorProgressDialog("");
                                                        }
                                                        // A youtube.com video path is resolved first: the id
                                                        // "Yabc123" gives videoId "abc123" and a watch link
                                                        // for getYoutubeDownloadUrl; any other path already
                                                        // holds a playable link.
                                                        if (mSongObject.getVideoPath()
                                                                .startsWith("https" + "://www.youtube.com/")) {
                                                            videoId = mSongObject.getId().substring(1);
                                                            getYoutubeDownloadUrl("https://www.youtube.com/" + "watch?v=" + videoId);
                                                        } else {
                                                            isYouTube = true;
                                                            String videoFinal = videoPath;
                                                            Log.e("media_dbg", "videoFinal: " + videoFinal);

                                                            mVideoView.setVideoPath(videoFinal);
                                                        }
                                                    }
                                                } else {
                                                    if (mSongObject.getId().startsWith("S")) {// play soundcloud
                                                        isYouTube = false;
                                                        mTvBuffering.setVisibility(isYouTube ? View.VISIBLE : View.GONE);
                                                        String videoFinal = finalVideoPath;
                                                        String audioPath = mSongObject.getSongFileData();
                                                        Log.e("media_dbg", "videoFinal: " + videoFinal);
                                                        Log.e("media_dbg", "audioPath: " + audioPath);
                                                        showLoadingBuffering(true, true);
                                                        if (mSongObject.getId().startsWith("S")) {
                                                            // Keeps the part after "song_datas" minus its first
                                                            // character, so "x/song_datas/clip.mp4" becomes
                                                            // "clip.mp4"; without that marker the full path is
                                                            // kept.
                                                            String[] arr = videoPath.split("song_datas");
                                                            if (arr.length > 1) videoFinal = arr[1].substring(1);
                                                            if (!TextUtils.isEmpty(mSongObject.getSongFileData())) {
                                                                // Replace the trailing 32 characters with the configured SoundCloud key
                                                                String origin = mSongObject.getSongFileData();
                                                                // Keeps all but the last 32 characters; file data of
                                                                // 40 characters keeps its first 8 and then takes the
                                                                // key.
                                                                final int length = origin.length() - 32;
                                                                pathSoundCloud = origin.substring(0, length)
                                                                        + SettingManager.getKeySoundCloud(getApplicationContext());
                                                            }
                                                        }
                                                        mVideoView.setAudioPath(pathSoundCloud, videoFinal);
                                                    } else {
                                                        Log.e("karaoke_dbg", "mVideoView videoFinal: " + finalVideoPath);
                                                        // Plain video: the online player is stopped and
                                                        // released and playback moves back to the video
                                                        // view.
                                                        if (mPlayerView != null) {
                                                            mPlayerView.setVisibility(View.GONE);
                                                        }
                                                        if (player != null) {
                                                            player.stop();
                                                            player.release();
                                                        }
                                                        TYPE_PLAYER = 0;
                                                        mVideoView.setVisibility(View.VISIBLE);
                                                        mVideoView.setVideoPath(finalVideoPath);
                                                        DBLog.e(TAG, "videoFinal: " + finalVideoPath);
                                                        // For an online song, the guard is reopened once the
                                                        // path is set.
                                                        if (mSongObject.isOnline()) {
                                                            isNextSong = false;
                                                        }
                                                    }

                                                }
                                            } else {
                                                DBLog.e(TAG, "TYPE_SONG_IMPORT_AUDIO videoFinal :" + finalVideoPath);
                                                DBLog.e(TAG, "TYPE_SONG_IMPORT_AUDIO:" + mSongObject.getAudioPath());
                                                mVideoView.setVisibility(View.VISIBLE);
                                                // The audio file plays with finalVideoPath as the
                                                // picture.
                                                mVideoView.setAudioPath(mSongObject.getAudioPath(), finalVideoPath);
                                            }
                                        }
                                    } else {
                                        // A queued song that will not play now: an online song
                                        // with no link only gets its pending timeout and guard
                                        // cleared while online, and no toast or advance follows.
                                        if (StringUtils.isEmptyString(finalVideoPath) && mSongObject.isOnline()) {
                                            if (ApplicationUtils.isOnline(getApplicationContext())) {
                                                onSongOnlineError(isAddToPlaying, true);
                                                mSongObject.setVideoPath(videoPath);
                                            }
                                        } else if (!StringUtils.isEmptyString(videoPath) && videoPath.startsWith("https" + "://www.youtube.com/watch?v" +
                                                "=")) {
                                            videoId = mSongObject.getId().substring(1);
                                            if (SettingManager.getEnableGetLinkStreamYoutube(KaraokeActivity.this)) {
                                                YouTubeExtractor ytEx = new YouTubeExtractor(KaraokeActivity.this) {
                                                    @Override
                                                    protected void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                                                        if (ytFiles != null) {
                                                            // An extractor link is marked as not coming from the
                                                            // app's server; the server link below is marked as
                                                            // coming from it.
                                                            mSongObject.setServerSyrevio(false);
                                                            List<YtFile> arr = ApplicationUtils.asList(ytFiles);
                                                            DBLog.e(TAG, "onExtractionComplete : " + arr.get(0).getUrl());
                                                            String videoFinal = lagerLinkVideo(arr);
                                                            mSongObject.setVideoPath(videoFinal);
                                                        } else if (SettingManager.getEnableServerSyrevioYoutube(KaraokeActivity.this)) {
                                                            getLinkStreamYouTubeServerSyrevio("https" + "://www.youtube.com/watch?v=" + videoId,
                                                                    new IObjectResultYoutube() {
                                                                        @Override
                                                                        public void onResult(final String link_streamYoutube) {
                                                                            KaraokeActivity.this.dismissProgressDialog();
                                                                            runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    DBLog.d(TAG, "link_streamYoutube: " + StringUtils.urlDecodeString
                                                                                            (link_streamYoutube));
                                                                                    DBLog.e(TAG, "link_streamYoutube: " + link_streamYoutube);
                                                                                    mSongObject.setServerSyrevio(true);
                                                                                    mSongObject.setVideoPath(link_streamYoutube);
                                                                                }
                                                                            });
                                                                        }
                                                                    });
                                                        }

                                                    }
                                                };
                                                ytEx.extract("https" + "://www.youtube.com/watch?v=" + videoId, true, false);
                                            } else {
                                                if (SettingManager.getEnableServerSyrevioYoutube(KaraokeActivity.this)) {
                                                    getLinkStreamYouTubeServerSyrevio("https" + "://www.youtube.com/watch?v=" + videoId,
                                                            new IObjectResultYoutube() {
                                                                @Override
                                                                public void onResult(final String link_streamYoutube) {
                                                                    KaraokeActivity.this.dismissProgressDialog();
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            DBLog.d(TAG, "link_streamYoutube: " + StringUtils.urlDecodeString
                                                                                    (link_streamYoutube));
                                                                            DBLog.e(TAG, "link_streamYoutube: " + link_streamYoutube);
                                                                            mSongObject.setServerSyrevio(true);
                                                                            mSongObject.setVideoPath(link_streamYoutube);
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                }

                                            }
                                        }
                                    }

                                    // A phone selection is mirrored to the connected client with
                                    // command 6 and "type|compressed song JSON"; an empty
                                    // compression sends nothing.
                                    if (mConnectMng.isConnect() && isSelectFromPhone) {
                                        int type = mTotalDataMng.getTypeSelected(mSongObject);
                                        try {
                                            String data = StringUtils.compress(mSongObject.toJsonForClient().toString());
                                            if (!StringUtils.isEmptyString(data)) {
                                                mConnectMng.sendCommand(6, type + "|" + data);
                                            }

                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // A failed add with no path for an offline song marks it online, shows it
                        // as a download candidate (status 84), and reports a network error; any
                        // other failure is a missing resource.
                        if (StringUtils.isEmptyString(videoPath) && !mSongObject.isOnline()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSongObject.setIsOnline(true);
                                    notifyDataWhenUpdate(mSongObject.getId(), 0, 84);
                                }
                            });
                            onSongOnlineError(isAddToPlaying, false);
                        } else {
                            onSongError(isAddToPlaying, true);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in this task, including one from the path checks, is reported
                    // as a missing song.
                    e.printStackTrace();
                    onSongError(isAddToPlaying, true);
                }
            }
        });
    }

    /**
     * Returns the link of the first entry whose height equals getMaxBitrateVideo's result, or ""
     * when none match; heights 360, 720 and 1080 give the 720 link, because 1080 is over the cap.
     */
    public String lagerLinkVideo(List<YtFile> arr) {
        int count = getMaxBitrateVideo(arr);
        for (int i = 0; i < arr.size(); i++) {
            if (arr.get(i).getFormat().getHeight() == count) {
                DBLog.e(TAG, "getYoutubeDownloadUrl lagerLinkVideo : " + arr.get(i).getUrl());
                return arr.get(i).getUrl();
            }
        }
        return "";
    }

    /**
     * Starts from the first entry's height and takes a larger height only below 800; for heights
     * 1080 then 720 it returns 1080, because the start value is not capped. An empty list throws.
     */
    public int getMaxBitrateVideo(List<YtFile> arr) {
        int count = arr.get(0).getFormat().getHeight();
        for (int i = 1; i < arr.size(); i++) {
            if (arr.get(i).getFormat().getHeight() > count && arr.get(i).getFormat().getHeight() < 800) {
                count = arr.get(i).getFormat().getHeight();
                DBLog.e(TAG, "getYoutubeDownloadUrl getMaxBitrateVideo : " + count);
            }
        }
        return count;
    }

    /**
     * Tries the sources in turn: the extractor when enabled, then the app's server when enabled,
     * then the YouTube player fragment when allowed, and otherwise skips to the next song.
     */
    private void getYoutubeDownloadUrl(final String youtubeLink) {
        if (SettingManager.getEnableGetLinkStreamYoutube(this)) {
            YouTubeExtractor ytEx = new YouTubeExtractor(KaraokeActivity.this) {
                @Override
                protected void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                    // A null file map means extraction failed, which moves on to the server
                    // fallback.
                    if (ytFiles != null) {
                        List<YtFile> arr = ApplicationUtils.asList(ytFiles);
                        DBLog.e(TAG, "getYoutubeDownloadUrl : " + arr.get(0).getUrl());
                        mVideoView.setVideoPath(lagerLinkVideo(arr));
                    } else {
                        if (SettingManager.getEnableServerSyrevioYoutube(KaraokeActivity.this)) {
                            showLoadingBuffering(false, true);
                            showIndicatorProgressDialog();
                            // The server callback arrives off the UI thread, so the video path is
                            // set inside runOnUiThread.
                            getLinkStreamYouTubeServerSyrevio(youtubeLink, new IObjectResultYoutube() {
                                @Override
                                public void onResult(final String link_streamYoutube) {
                                    KaraokeActivity.this.dismissProgressDialog();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DBLog.d(TAG, "link_streamYoutube: " + StringUtils.urlDecodeString(link_streamYoutube));
                                            DBLog.e(TAG, "link_streamYoutube: " + link_streamYoutube);
                                            mVideoView.setVideoPath(link_streamYoutube);
                                        }
                                    });
                                }
                            });
                        } else {
                            if (SettingManager.isShowYoutubeApp(KaraokeActivity.this)) {
                                initPlayYoutube(true);
                            } else {
                                onActionNextSong(false, false);
                            }
                        }
                    }
                }
            };
            ytEx.extract(youtubeLink, true, false);
        } else {
            if (SettingManager.getEnableServerSyrevioYoutube(this)) {
                getLinkStreamYouTubeServerSyrevio(youtubeLink, new IObjectResultYoutube() {
                    @Override
                    public void onResult(final String link_streamYoutube) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                DBLog.d(TAG, "link_streamYoutube: " + StringUtils.urlDecodeString(link_streamYoutube));
                                DBLog.e(TAG, "link_streamYoutube: " + link_streamYoutube);
                                mVideoView.setVideoPath(link_streamYoutube);
                            }
                        });
                    }
                });
            } else {
                if (SettingManager.isShowYoutubeApp(this)) {
                    initPlayYoutube(true);
                } else {
                    onActionNextSong(false, false);
                }
            }
        }

    }

    /**
     * Shows or hides the YouTube container; showing also hides home and initializes the fragment
     * with the configured key, which ends in onInitializationSuccess or onInitializationFailure.
     */
    private void initPlayYoutube(boolean isShow) {
        mFramelayoutYoutube = findViewById(R.id.layout_container_youtube);
        if (isShow) {

            showHideHomeFragment(false);
            mFramelayoutYoutube.setVisibility(View.VISIBLE);
            youTubePlayerFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment);
            youTubePlayerFragment.initialize(SettingManager.getKeyYoutube(getApplicationContext()), this);
        } else {
            mFramelayoutYoutube.setVisibility(View.GONE);
        }

    }

    /**
     * Asks the server for a CDN link, then follows it with a GET and reports the final URL after
     * redirects; server errors and an empty link report "", a failed GET or a non-200 answer
     * report nothing.
     */
    private void getlinkDropbox(SongObject songObject, final YoutubeParseLinkListener listener) {
        DBLog.e("getlinkDropbox", "id + " + songObject.getSongFileData());
        songObject.getId().substring(1);
        SyrevioNetUtils.getLinkDropbox(SettingManager.getToken(this), ApplicationUtils.getSerialNumber(), songObject.getSongFileData(), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<DropboxCDN>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        DBLog.e("getlinkDropbox", "onSubscribe");
                    }

                    @Override
                    public void onNext(BaseResponse<DropboxCDN> response) {
                        DBLog.e("getlinkDropbox", "onNext : " + new Gson().toJson(response));
                        // An err of -1 means no link, so "" is reported.
                        if (response.getErr() != -1) {
                            final String link = response.getData().getLink();
                            if (!StringUtils.isEmptyString(link)) {
                                OkHttpHelper.doGet(link, new okhttp3.Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        if (response.code() == 200) {
                                            listener.onListener(response.request().url().toString());
                                        }
                                    }
                                });
                            } else {
                                listener.onListener("");
                            }
                        } else {
                            listener.onListener("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DBLog.e("getlinkDropbox", "onError " + e.getMessage());
                        listener.onListener("");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Requests a stream link with the stored token and device id; a reply without a message or
     * data ends without any callback, "Token invalid" reports "" and renews the token when online,
     * and other replies report the link or "".
     */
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

                        if (dataBaseResponse == null || StringUtils.isEmptyString(dataBaseResponse.getMsg()) || dataBaseResponse.getData() == null) {
                            if (dataBaseResponse == null)
                                Log.e("nhat", "dataBaseResponse == null");

                            return;
                        }

                        String msg = dataBaseResponse.getMsg();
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


    /**
     * Follows the link and reports the final request URL after redirects; a failed request logs
     * only, without a callback.
     */
    private void getLinkStreamFromVimeo(String url, IObjectResultYoutube iObjectResultYoutube) {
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

    /**
     * Signs the request with an MD5 of the serial number, the link and a fixed suffix joined by
     * "|"; there is no observeOn, so callbacks run on the IO thread and callers switch to the UI
     * thread themselves.
     */
    private void getLinkStreamYouTubeServerSyrevio(String videoPath, IObjectResultYoutube iObjectResultYoutube) {
        String deviceID = ApplicationUtils.getSerialNumber();
        String rawData = deviceID + "|" + videoPath + "|YOUR_SIGN_SALT";
        String sign = StringUtils.getMD5(rawData);

        DBLog.e(TAG, "getLinkStreamYouTube: deviceID: " + deviceID + "+ sign +" + sign + " +videoPath+ " + videoPath);
        DataUtils.getDataOnline().getLinkStreamYouTube(deviceID, sign, videoPath)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<YouTubeObject>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(YouTubeObject mYouTubeObject) {
                        // A missing object, data or empty link all report "", as do errors.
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

    /**
     * Shows the missing-song toast for resource errors and the video error toast otherwise,
     * reopens the guard and advances only when isNext is true.
     */
    private void onSongError(boolean isNext, boolean resourceError) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelTimeOut();

                if (resourceError) {
                    showToast(R.string.info_cant_find_song_msg);
                } else {
                    showToast(R.string.info_video_error);
                }
                isNextSong = false;

                if (isNext) {
                    onActionNextSong(false, false);
                }
            }
        });
    }

    /**
     * Shows the lost-internet toast only when no link error was given, then reopens the guard and
     * advances only when isNext is true.
     */
    private void onSongOnlineError(boolean isNext, boolean gotLinkError) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelTimeOut();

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


    /**
     * Synchronized, as is the overload, so background suggestions and the UI thread do not start
     * songs at the same moment.
     */
    private synchronized void playSong(SongObject songObject) {
        playSong(songObject, false);
    }

    private synchronized void playSong(SongObject songObject, boolean isInfinite) {
        // A song of selected type 56 while the video view is in a playback state only shows the
        // already-playing toast; otherwise the score resets and the song plays.
        if (mTotalDataMng.getTypeSelected(songObject) == 56 && isPlayingState()) {
            showToast(String.format(getString(R.string.info_add_playing_song), songObject.getFullName()));
        } else {
            mScoreManager.onResetState();

            addToPlaying(songObject, false, true, null, isInfinite);
        }
    }

    /**
     * Does nothing and returns false when home is already in the requested state;
     * commitAllowingStateLoss lets this run after the state was saved, and the flag is set at
     * once, not when the fragment reacts.
     */
    public boolean showHideHomeFragment(boolean show) {
        if (mFragmentKaraokeHome != null && mFragmentKaraokeHome.isDBVisibleFragment() != show) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (show) {
                // The search header loses focus before home shows again.
                mFragmentKaraokeHome.focusSearchHeader(false);
                fragmentTransaction.show(mFragmentKaraokeHome);
            } else {
                fragmentTransaction.hide(mFragmentKaraokeHome);
            }
            fragmentTransaction.commitAllowingStateLoss();
            mFragmentKaraokeHome.setIsDBVisibleFragment(show);
            return true;
        }
        return false;
    }

    /**
     * Clears the lyrics and pending delayed plays at once; stopping the video and reusing the
     * cipher are queued on DBListExcuteAction, and the callback runs after them, so startNewPlayer
     * never overlaps the old stop.
     */
    private void onResetVideoView(final IDBCallback callback, boolean releaseMedia) {
        try {
            mLyricProcessor.stop();
            mLyricProcessor.cleanUp();
            mLyricView.onReset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //remove handler
        mDelayHandler.removeCallbacksAndMessages(null);

        DBListExcuteAction.getInstance().queueAction(new IDBCallback() {
            @Override
            public void onAction() {
                try {
                    mVideoView.stopPlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }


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

    /**
     * After the reset, shows the score with the next song; when no score can be shown the queue
     * advances, otherwise the next-song overlay stops.
     */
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

    /**
     * The layout is black when nothing plays and transparent over playing video; isOnline false
     * shows only the black layout without spinner or text, as startNewPlayer does for local songs.
     */
    private void showLoadingBuffering(boolean isVisible, boolean isOnline) {
        mLayoutProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            mLayoutProgressBar.setBackgroundColor(
                    !isPlayingState() && !(player != null && player.getPlayWhenReady()) ?
                            Color.BLACK : Color.TRANSPARENT);
        }

        mGoogleProgressBar.setVisibility(isVisible && isOnline ? View.VISIBLE : View.GONE);
        mTvBuffering.setVisibility(isVisible && isOnline ? View.VISIBLE : View.GONE);

    }



    /**
     * Refuses while a score shows, while the track switches, or while an advance is running;
     * otherwise releases both players, queues a reset and returns true; the replay flag reaches
     * startNewPlayer.
     */
    public boolean onActionNextSong(final boolean isReplay, final boolean isStop) {
        Log.e("nhat", "onActionNextSong " +
                "mVideoView.isSwitchTrack()" +
                mVideoView.isSwitchTrack() +
                "\n" +
                "isNextSong: " + isNextSong +
                "\n" +
                "isShowingScore: " + mScoreManager.isShowingScore());
        if ((mScoreManager != null && mScoreManager.isShowingScore()) ||
                mVideoView.isSwitchTrack()) {
            return false;
        }

        if (isNextSong) {
            return false;
        }
        // Set before any release work, so errors raised by the release cannot start a second
        // advance.
        isNextSong = true;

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

    /**
     * Without replay, removes the queue head, which is the finished song, and plays whatever
     * getPlaySong then reports, after 1000 ms for online and 300 ms for local songs; with nothing
     * left it returns to home.
     */
    public void startNewPlayer(boolean isReplay) {
        mNextManager.stopShowAnim();

        final SongObject songObject = !isReplay ? mTotalDataMng.removeSelectedSong(this, 0) : null;
        FragmentKaraokeSearch mFragmentKaraokeSearch = getFragmentSearch();
        if (songObject != null || isReplay) {
            // The connected client gets the new queue.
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
            final SongObject mCurrentSong = mTotalDataMng.getPlaySong();
            if (mCurrentSong != null) {
                if (mCurrentSong.isOnline()) {
                    mVideoView.setVisibility(View.GONE);
                    showLoadingBuffering(true, true);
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
            mUpNextManager.startSuggest(songObject);
        }
        // The guard is cleared only here on the empty path; when a song is started it stays set
        // until that song is prepared or fails.
        isNeedFadeIn = true;
        isNextSong = false;
    }



    /**
     * Online songs refuse with a long toast. A local song switches only while playing, and at
     * index 1 or higher it shows the open or closed lip icon, sends 86 with the index and logs
     * muted for 1 and unmuted otherwise.
     */
    private boolean onActionSwitchTrack() {
        if (isPlayingOnline()) {
            showToastWithLongTime(R.string.info_split_track_online);
            return false;
        }
        if (mVideoView.isPlaying()) {
            boolean swithed = mVideoView.switchTrack();
            if (swithed) {
                if (mVideoView.getCurrentTrackIndex() >= 1) {
                    mSyrevioToast.showMyToast(mVideoView.getCurrentTrackIndex() == 1 ?
                            R.drawable.lip_open : R.drawable.lip_close);
                    mConnectMng.sendCommand(86, mVideoView.getCurrentTrackIndex());
                    try {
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
     * Same switch without toast or analytics; only the client is told.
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

    /**
     * Encrypted or HLS songs replay through a full reload; others seek to 0, reload the lyric file
     * first, and restart the lyrics and overlays when the seek succeeds.
     */
    private void onActionReplay() {

        if (checkReplayHttpEncryptSong())
            return;

        boolean isMidiPlayingSong = mTotalDataMng.isMidiPlayingSong();
        boolean isMidiSetDataSource = false;
        if (isMidiPlayingSong) {
            mLyricProcessor.stop();
            mLyricProcessor.cleanUp();
            mLyricView.onReset();
            isMidiSetDataSource = initMidiLyric();
        }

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

        // A paused song starts again with fade-in, and the client is told it plays.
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

    /**
     * A local decrypting address or an .m3u8 link is replayed with onActionNextSong(true, false),
     * which reloads the same song without removing it from the queue.
     */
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

    /**
     * Works only while something plays. 214 raises pitch by one and 215 lowers it, clamped to
     * -4..4, so 4 plus one stays 4; any other code leaves the pitch unchanged but still sends it.
     */
    private void onActionChangeTone(int cmd) {
        if (!isPlayingState() && !(player != null && player.getPlayWhenReady())) {
            return;
        }

        float pinch = mTotalDataMng.getCurrentPitch();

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
        // The client receives the command and the new pitch as an int.
        mConnectMng.sendCommand(cmd, (int) pinch);

    }


    /**
     * TYPE_PLAYER picks the player: 0 toggles the video view when it is in a playback state, 1
     * toggles the ExoPlayer; showToast decides whether the icon appears.
     */
    private void onActionCheckPlayState(boolean showToast) {
        try {
            boolean isMidiPlayingSong = mTotalDataMng.isMidiPlayingSong();
            if (TYPE_PLAYER == 0) {
                if (isPlayingState()) {


                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                        if (showToast) {
                            mSyrevioToast.showMyToast(R.drawable.ic_pause_circle_fill_white_48dp);
                        }
                        mConnectMng.sendCommand(85, -1);
                        // Lyric songs pause and resume their lyrics together with the video.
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
            // A failure here also stops onKeyDown from reporting volume keys as handled.
            checkVolume = false;
            ex.printStackTrace();
        }
    }

	/**
	 * Shared by remote keys and client commands; nothing is handled while a score shows, and true
	 * means the code was a playback command.
	 */
	private boolean processKeyDown(int keyCode) {
		if (mScoreManager.isShowingScore()) {
			return false;
		}
		switch (keyCode) {
		case 214:
			onActionChangeTone(214);
			return true;
		case 215:
			onActionChangeTone(215);
			return true;
		case 86:
			onActionSwitchTrack();
			return true;
		case 85:
			onActionCheckPlayState(true);
			return true;
		case 88:
			// With an online player, replay resumes it if paused and seeks to 0; otherwise the
			// video view replays.
			if (player != null) {
				if(!player.getPlayWhenReady()){
					this.startPlayer();
				}
				player.seekTo(0);
			} else {
				onActionReplay();
			}
			return true;
		case 87:
			Log.e("trace", "COMMAND_NEXT_TRACK");
			SongObject mSongObject = mTotalDataMng.getPlaySong();
			if (mSongObject != null) {
				volumeSet = false;
				int videoPosition = mVideoView.getCurrentPosition();
				// A skip after playback started is logged with the position, which is read again
				// as the duration argument.
				if (videoPosition > 0) {
					int duration = -1;
					try {
						duration = mVideoView != null ? mVideoView
								.getCurrentPosition() : -1;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					mAnylisticMng.logSongEvent(
							7, mSongObject,
							String.valueOf(videoPosition),
							mTotalDataMng.getPlaySong(), duration);
				}
			}

			// With auto next on, two next presses within 2000 ms stop up-next: presses at t and
			// t+1500 give 1500 and stop it, while a later second press finds pivotTimeNext already
			// reset by the handler and counts as a new first press.
			if (SettingManager.getAutoNextSong(this)) {
				// A second next within 2 seconds stops the suggestion
				if (pivotTimeNext == 0) {
					pivotTimeNext = System.currentTimeMillis();
					mPivotHandler.removeCallbacksAndMessages(null);
					mPivotHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							pivotTimeNext = 0;
						}
					}, 2000);
				} else {
					long diff = System.currentTimeMillis() - pivotTimeNext;
					DBLog.d(TAG, "========>pivotTimeNext=" + diff);
					if (diff <= 2000) {
						if (mUpNextManager != null) {
							mUpNextManager.stopSuggest();
						}
					}
					pivotTimeNext = 0;
				}
			}
			Log.e("trace", "OnKeyDownNextSong onActionNextSong");
			onActionNextSong(false, false);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Switch Track id
	 */
	private void switchTrackid() {
		// Mutes, then fades back up to volumeAudioSystem.
		mVideoView.setVolume(0);
		mVideoView.startFadeIn(true, volumeAudioSystem);
	}

	private void showStatusPitch() {
		// Positive pitches get a plus sign, so 2 shows "+2" while 0 and -3 show "0" and "-3".
		int pitchID = (int) mTotalDataMng.getCurrentPitch();
		if (pitchID > 0) {
			mSyrevioToast.showMyToast("+" + String.valueOf(pitchID));
		} else {
			mSyrevioToast.showMyToast(String.valueOf(pitchID));
		}
	}

	@Override
	public void onShowAddInformation(SongObject mSongObject, int commandType) {
		// Only command type 54 is logged, with the current position as duration or -1 without a
		// view.
		if (commandType == 54) {
			int duration = -1;
			try {
				duration = mVideoView != null ? mVideoView
						.getCurrentPosition() : -1;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			mAnylisticMng.logSongEvent(1,
					mSongObject, null, mTotalDataMng.getPlaySong(), duration);
		}
	}

	@Override
	public void onSongAlreadySelected(SongObject mSongObject, int commandType) {
		// Tells the client the song was already selected.
		mConnectMng.sendCommand(60, -3);
	}

	@Override
	public void onSelectedLimit() {
		// The toast runs on the UI thread with a limit of 100; the client gets 60 with -4.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showToast(String.format(
						getString(R.string.format_selected_limit),
						String.valueOf(100)));
			}
		});
		mConnectMng.sendCommand(60, -4);
	}

	public void autoHideHomeWhenFree(boolean isHideNow) {
		// Cancels any earlier schedule, then schedules only while something plays, only with
		// search closed unless isHideNow is set, and only with no dialog showing.
		mHomeHandler.removeCallbacksAndMessages(null);
		if (mFragmentKaraokeHome == null
				|| !(isPlayingState() || isPlayingOnline())) {
			return;
		}
		if (getFragmentSearch() != null && !isHideNow) {
			return;
		}
		if (isDialogShowing()) {
			return;
		}
		mHomeHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Conditions are checked again after ten seconds, since playback or screens may
				// have changed; if they still hold, home is refreshed and toggled, which hides it.
				if (!(isPlayingState() || isPlayingOnline())
						|| !mFragmentKaraokeHome.isDBVisibleFragment()
						|| isDialogShowing()) {
					return;
				}
				mFragmentKaraokeHome.notifyData();
				checkShowHideHome();
			}
		}, 10000);
	}

	private void autoHideWhenVideoPlaying() {
		autoHideHomeWhenFree(false);
		autoHideSearch();
	}

	private void autoHideSearch() {
		FragmentKaraokeSearch mFragmentSearch = getFragmentSearch();
		if (mFragmentSearch != null) {
			mFragmentSearch.startHideHeaderAuto();
		}
	}

	@Override
	public void onNetworkState(final boolean isNetworkOn) {
		// The home indicator is updated on the UI thread; data reloads when the network comes back
		// and differs from the state seen at onCreate.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mFragmentKaraokeHome != null) {
					mFragmentKaraokeHome.updateNetworkState(isNetworkOn);
				}
				DBLog.d(TAG, "======================>isNetworkOn="
						+ isNetworkOn + "==>isPivotNetworkCheck="
						+ isPivotNetworkCheck);
				if (isNetworkOn && isPivotNetworkCheck != isNetworkOn) {
					isNeedSuggestAgain = false;
					onStartInitData(null, false);
				}
			}
		});
		// With good network, missing server settings are fetched on a background thread.
		if (isNetworkOn && isGoodNetwork) {
			DBExecutorSupplier.getInstance().forBackgroundTasks()
					.execute(new Runnable() {

						@Override
						public void run() {
							if (mTotalDataMng.getServerSettingObject() == null) {
								getSettingV2(ApplicationUtils.getSerialNumber());
							}
						}
					});
		}
	}

	/**
	 * Add Download
	 */
	public synchronized void addDownloadSong(final String songId) {
		// Checks run in order: storage, already downloading, offline, then the download error
		// code: -1 login, -2 a limit of 3, -3 asks for server settings, -12 server; each stops the
		// download.
		if (mTotalDataMng.isStorageFull(this)) {
			showToastWithLongTime(R.string.info_auto_sync_storage_full);
			return;
		}
		final boolean isDownloadning = mDownloadMng
				.isSongInDownloadList(songId);
		if (isDownloadning) {
			showToastWithLongTime(R.string.info_song_downloading);
			return;
		}

		if (!ApplicationUtils.isOnline(this)) {
			showToastWithLongTime(R.string.info_lose_internet);
			return;
		}

		int errorDownload = mTotalDataMng.checkErrorDownload();
		if (errorDownload == -1) {
			showToastWithLongTime(R.string.info_download_error_login);
			return;
		} else if (errorDownload == -2) {
			showToastWithLongTime(String.format(
					getString(R.string.format_download_maximum),
					String.valueOf(3)));
			return;
		} else if (errorDownload == -3) {
			mTotalDataMng.getServerSettingObject();
			return;
		} else if (errorDownload == -12) {
			showToastWithLongTime(R.string.info_download_error_server);
			return;
		}
		DBExecutorSupplier.getInstance().forBackgroundTasks()
				.execute(new Runnable() {

					@Override
					public void run() {
						// Reads song details on a background thread; an empty id or no details
						// ends quietly.
						if (StringUtils.isEmptyString(songId)) {
							return;
						}
						SongObject mSongObject = SyrevioNetUtils
								.getDetailSongObject(KaraokeActivity.this,
										songId);
						if (mSongObject == null) {
							return;
						}
						boolean isDownloaded = SyrevioFileManager
								.isFileDownloaded(KaraokeActivity.this,
										mSongObject);

						// An offline song or a file already present is treated as finished with
						// type 82, which imports it at once.
						if (!mSongObject.isOnline() || isDownloaded) {
							downloadDone(mSongObject, 82);
							return;
						}
						String md5 = mSongObject.getMd5();
						String fullName = mSongObject.getSongFileData();
						// Start ADD download
						DBLog.e(TAG, "md5: " + md5 + "\nmSongObject Download: " + new Gson().toJson(mSongObject));
						// Without file data there is nothing to download.
						if (StringUtils.isEmptyString(fullName)) {
							return;
						}
						// The song must be added to the manager's download list and to the
						// download queue; either refusal ends the task.
						final boolean isAddToDownload = mTotalDataMng
								.addSongToDownload(KaraokeActivity.this,
										mSongObject);
						if (!isAddToDownload) {
							return;
						}

						final boolean isReadyDownload = mDownloadMng
								.addDownloadObject(mSongObject);
						if (!isReadyDownload) {
							return;
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								notifyDataWhenUpdate(songId, 0, 84);
							}
						});
						// The client gets 5 and "84|id|name", with the name Base64-encoded so the
						// separators stay unambiguous.
						String name = mSongObject.getFullName();
						name = Base64Utils.encode(name);
						mConnectMng
								.sendCommand(
										5,
										84 + "|"
												+ songId + "|" + name);
					}
				});
	}

	/**
	 * Writes the song and each of its singers into the database; failures are logged.
	 */
	public void startImportDataToDB(SongObject mSongObject) {
		try {
			if (mCouchBaseMng != null) {
				mCouchBaseMng.addDocument(mSongObject, true);
				ArrayList<SingerObject> mSingerObjects = mSongObject
						.getSingerObjects();
				if (mSingerObjects != null && mSingerObjects.size() > 0) {
					for (SingerObject mSingerObject : mSingerObjects) {
						mCouchBaseMng.addDocument(mSingerObject, true);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * After the import, a song not yet in the suggestion list is added at its front as an offline
	 * copy, and the home screen receives it on the UI thread.
	 */
	public void startImportSongData(SongObject mSongObject) {
		if (mCouchBaseMng != null) {
			startImportDataToDB(mSongObject);
			ArrayList<SyrevioDataObject> listSuggestSongs = mTotalDataMng
					.getListSuggestSongs();
			if (listSuggestSongs != null && listSuggestSongs.size() > 0
					&& !TotalDataManager.isHasObjects(listSuggestSongs, mSongObject)) {
				final SongObject mNewSong = mSongObject.cloneSong();
				mNewSong.setIsOnline(false);
				listSuggestSongs.add(0, mNewSong);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mFragmentKaraokeHome.addSongObjectToSuggest(mNewSong);
					}
				});
			}
		}
	}

	/**
	 * After download Done
	 */
	private void downloadDone(final SongObject mSongObject, final int type) {
		// Type 82 is success and imports the song; any type removes it from the download list, and
		// the fragments receive 100 percent for 82 and 0 otherwise.
		if (type == 82) {
			startImportSongData(mSongObject);
		}
		mTotalDataMng.removeDownloadSongs(getApplicationContext(),
				mSongObject.getId(), false, null);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				notifyDataWhenUpdate(mSongObject.getId(),
						type == 82 ? 100 : 0, type);
				// Type 83 is a failed download and shows an error toast with the song name.
				if (type == 83) {
					String format = String.format(
							getString(R.string.format_download_error),
							mSongObject.getFullName());
					showToast(format);
				}
			}
		});

		String name = mSongObject.getFullName();
		name = Base64Utils.encode(name);
		// The client gets 5 and "type|id|Base64 name", the same form addDownloadSong uses.
		mConnectMng.sendCommand(5, type + "|"
				+ mSongObject.getId() + "|" + name);
	}

	/**
	 * Receives download progress, completion and errors
	 */
	private void setUpUpdateBroadcast() {
		// Error and done events look up the song on a background thread and are ignored when it is
		// no longer in the download list; progress goes straight to the fragments with type 81.
		registerUpdateBroadcastReceiver(new IDownloadListener() {

			@Override
			public void onDownloadPrepaire(String songId) {

			}

			@Override
			public void onDownloadError(final String songId) {
				DBLog.e(TAG, "==========>songId: " + songId);
				DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
						.execute(new Runnable() {
							@Override
							public void run() {
								SongObject mSongDownloadObject = mTotalDataMng
										.getSongObjectInDownload(songId);
								if (mSongDownloadObject == null) {
									return;
								}
								downloadDone(mSongDownloadObject, 83);
							}
						});
			}

			@Override
			public void onDownloadDone(final String songId) {
				DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
						.execute(new Runnable() {
							@Override
							public void run() {
								// The selected songs are updated before the lookup, and the
								// just-downloaded flag makes the next suggestion refresh read data
								// again.
								mTotalDataMng
										.updateSelectedSongsWhenDownloadDone(songId);
								SongObject mSongDownloadObject = mTotalDataMng
										.getSongObjectInDownload(songId);
								if (mSongDownloadObject == null) {
									return;
								}
								SettingManager.setJustDownload(
										KaraokeActivity.this, true);
								downloadDone(mSongDownloadObject, 82);
							}
						});
			}

			@Override
			public void onDownloadPercent(final String songId, int percent) {
				notifyDataWhenUpdate(songId, percent, 81);
			}
		});
	}

	private void notifyDataWhenUpdate(final String songId, final int percent,
			final int typeDownload) {
		// Updates both screens 500 ms later on mDelayHandler, which onResetVideoView also clears,
		// so a reset inside that window drops the update.
		mDelayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				FragmentKaraokeSearch mFragmentSearch = getFragmentSearch();
				if (mFragmentSearch != null) {
					mFragmentSearch.notifyAllDataWhenUpdate(songId, percent,
							typeDownload);
				}
				if (mFragmentKaraokeHome != null) {
					mFragmentKaraokeHome.notifyAllDataWhenUpdate(songId,
							percent, typeDownload);
				}
			}
		}, 500);

	}

	/**
	 * Updates the first song item (type -1) whose id matches case-insensitively: it sets the
	 * percent, marks 82 offline and 83 online, and redraws that one row; an empty adapter or null
	 * id does nothing.
	 */
	public void notifyDataOfAdapterWhenUpdate(String songId, int percent,
			int typeDownload, ArrayObjectAdapter mAdapter) {
		try {
			if (mAdapter == null || mAdapter.size() <= 0 || songId == null) {
				return;
			}
			int size = mAdapter.size();
			for (int i = 0; i < size; i++) {
				SyrevioDataObject mSyrevioDataObject = (SyrevioDataObject) mAdapter
						.get(i);
				if (mSyrevioDataObject.getType() != -1) {
					continue;
				}
				if (!mSyrevioDataObject.getId().equalsIgnoreCase(songId)) {
					continue;
				}
				SongObject mSongObject = (SongObject) mSyrevioDataObject;
				mSongObject.setPercent(percent);
				if (typeDownload == 82) {
					mSyrevioDataObject.setIsOnline(false);
				} else if (typeDownload == 83) {
					mSyrevioDataObject.setIsOnline(true);
				}
				mAdapter.notifyArrayItemRangeChanged(i, 1);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Process Other command
	 */
	synchronized private void processOtherCommand(int command, final String data) {
		// Synchronized so client commands run one at a time. Command 2 replies with the database
		// checksum or sync state, 10 and 9 change volume, 19 and 25 browse USB, 3 and 4 queue
		// songs, 28 and 29 queue USB files, 8 queues a favourite, 7 deletes, 5 downloads, 99
		// applies settings and 197 installs the YouTube app.
		DBLog.e(TAG, "command: " + command + "\n" + data);
		if (command == 2) {
			DBExecutorSupplier.getInstance().forBackgroundTasks()
					.execute(new Runnable() {

						@Override
						public void run() {
							String nameFile = null;
							String[] split = null;
							if (!StringUtils.isEmptyString(data)) {
								// Splits on runs of "|", so "a||b|c" gives three parts.
								split = data.split("\\|+");
							}
							// Three or more parts with an option object ask for sync state: a
							// positive result replies 98 with "first|-1" while saving and
							// "first|result" otherwise, and zero or less replies "first|-2".
							if (split != null && split.length >= 3) {
								int rev = 0;
								OptionObject mOptionObject = mTotalDataMng
										.getOptionObject();
								if (mOptionObject != null) {
									rev = SyrevioFileManager
											.getTypeSynchoronizingZipDB(
													KaraokeActivity.this, split);
									if (rev > 0) {
										if (mOptionObject.isStartSaving()) {
											mConnectMng.sendCommand(
													98,
													split[0] + "|-1");
										} else {
											mConnectMng.sendCommand(
													98,
													split[0] + "|" + rev);
										}
										return;
									} else {
										mConnectMng
												.sendCommand(
														98,
														split[0] + "|-2");
										return;
									}
								}
							}
							boolean isHasDownloadDB = false;
							if (mCouchBaseMng != null) {
								isHasDownloadDB = mCouchBaseMng
										.isHasDownloadDB();
							}
							// Other requests get the database checksum: an empty checksum replies
							// 60 with -2, otherwise 2 with "checksum|data" or "checksum|first
							// part".
							nameFile = SyrevioFileManager.getMd5OfDatabase(
									KaraokeActivity.this, isHasDownloadDB);
							if (StringUtils.isEmptyString(nameFile)) {
								mConnectMng.sendCommand(60, -2);
								return;
							}
							if (split == null || split.length < 3) {
								mConnectMng.sendCommand(2,
										nameFile + "|" + data);
							} else {
								mConnectMng.sendCommand(2,
										nameFile + "|" + split[0]);
							}
						}
					});
		} else if (command == 10 || command == 9) {
			// Volume commands are ignored while the video view reports state 4; the fade target is
			// refreshed first.
			if (mVideoView.getmCurrentState() == 4) {
				return;
			}
			volumeAudioSystem = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			changeVolume(command);
		} else if (command == 19) {
			// A folder opens only when the USB loader is idle; the back command resets a loader
			// that is running.
			if (mLoadFromUsb != null && !mLoadFromUsb.isRunning()) {
				mLoadFromUsb.openFolder(data);
			}
		} else if (command == 25) {
			if (mLoadFromUsb != null) {
				if (!mLoadFromUsb.isRunning()) {
					mLoadFromUsb.backActionWhenLoadUsb();
				} else {
					mLoadFromUsb.onReset();
				}
			}
		} else if (command == 3 || command == 4) {
			processSongFromClient(command, data);
		} else if (command == 28 || command == 29) {
			processSongUSBFromClient(command, data);
		} else if (command == 8) {
			Log.e("trace","COMMAND_SELECT_FAVORITE_SONG");
			// Favourites always use command id 3, so they are appended to the queue.
			processFavoriteSongFromClient(3, data);
		} else if (command == 7) {
			SongObject mSongObject = mTotalDataMng.getSelectedSongWithId(data);
			if (mSongObject != null) {
				deleteSongObject(mSongObject, true);
			}
		} else if (command == 5) {
			if (!StringUtils.isEmptyString(data)) {
				addDownloadSong(data);
			}
		} else if (command == 99) {
			if (!StringUtils.isEmptyString(data)) {
				mSettingFromTabManager.processSettingFromTab(data);
			}
		} else if (command == 197) {
            checkDownloadAppYoutube();
		}
	}

    /**
     * Gets the download folder on a background thread, then on the UI thread shows progress and
     * starts the download, or a toast when offline.
     */
    public void checkDownloadAppYoutube() {
        DBExecutorSupplier.getInstance().forBackgroundTasks()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        final String dirStr = mTotalDataMng.getDownloadUpdatePath(KaraokeActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ApplicationUtils.checkInternet()) {
                                    progressBarDownload.setVisibility(View.VISIBLE);
                                    startDownloadAppYoutube(dirStr);
                                } else {
                                    Toast.makeText(KaraokeActivity.this, getString(R.string.info_lose_internet), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Same flow as checkDownloadAppYoutube, starting startDownloadAppFPT.
     */
    public void checkUpdateAppFPT() {
        Log.e("dev", "checkUpdateAppFPT");
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                final String dirStr = mTotalDataMng.getDownloadUpdatePath(KaraokeActivity.this);
                KaraokeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("dev", "internet = " + ApplicationUtils.checkInternet());
                        if (ApplicationUtils.checkInternet()) {
                            progressBarDownload.setVisibility(View.VISIBLE);
                            startDownloadAppFPT(dirStr);
                        } else {
                            Toast.makeText(KaraokeActivity.this, getString(R.string.info_lose_internet), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Downloads the update APK into dirStr, shows progress, renames the file to "apk_" plus the
     * current time in milliseconds when the folder exists, and installs it through the shell on a
     * background thread; an empty folder does nothing.
     */
    public void startDownloadAppFPT(final String dirStr) {
        Log.e("dev", "startDownloadAppFPT");
        if (!StringUtils.isEmptyString(dirStr)) {
            try {
                mDbDownloadTask = new DBDownloadTask(
                        this,
                        "http://updates.example/FPT.apk",
                        dirStr, new DBDownloadListener() {
                    @Override
                    public void updateProcess(DBDownloadTask task) {
                        DBLog.e(TAG, "processDownload: " + mDbDownloadTask.getDownloadPercent());
                        progressBarDownload.setProgress(mDbDownloadTask.getDownloadPercent());
                    }

                    @Override
                    public void preDownload(DBDownloadTask task) {
                    }

                    @Override
                    public void finishDownload(DBDownloadTask task) {
                        Log.e("dev", "FPT finishDownload");
                        progressBarDownload.setVisibility(View.INVISIBLE);
                        pathFileUpdated = task.getDownloadFile().getAbsolutePath();
                        // A fresh timestamp name keeps each installer separate from earlier
                        // downloads.
                        if (new File(dirStr).exists()) {
                            File file = new File(pathFileUpdated);
                            File newfile = new File(dirStr, "apk_" + System.currentTimeMillis() + ".apk");
                            if (file.exists()) {
                                file.renameTo(newfile);
                            }
                            pathFileUpdated = newfile.getAbsolutePath();
                        }
                        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (ShellUtils.installAPKFromHDD(pathFileUpdated)) {
                                    KaraokeActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast("FPT updated!");
                                            Log.e("dev", "FPT updated");
                                        }
                                    });
                                } else {
                                    Log.e("dev", "FPT updated error");
                                }
                            }
                        });
                    }

                    @Override
                    public void preFinishDownload(DBDownloadTask task) {
                    }

                    @Override
                    public void errorDownload(DBDownloadTask tast, Throwable e) {
                        // Errors hide the progress bar and show a toast.
                        showToast("FPT update error!");
                        progressBarDownload.setVisibility(View.INVISIBLE);
                        Log.e("dev", "FPT download error");
                    }
                });
                mDbDownloadTask.execute();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same download and install flow; the progress bar is hidden only after a successful install.
     */
    private void startDownloadAppGoogle(final String dirStr) {
        if (!StringUtils.isEmptyString(dirStr)) {
            try {
                mDbDownloadTaskGoogle = new DBDownloadTask(
                        this,
                        "http://updates.example/google.apk",
                        dirStr, new DBDownloadListener() {
                    @Override
                    public void updateProcess(DBDownloadTask task) {
                        DBLog.e(TAG, "processDownload: " + mDbDownloadTaskGoogle.getDownloadPercent());
                        progressBarDownload.setProgress(mDbDownloadTaskGoogle.getDownloadPercent());
                    }

                    @Override
                    public void preDownload(DBDownloadTask task) {
                    }

                    @Override
                    public void finishDownload(DBDownloadTask task) {
                        pathFileUpdated = task.getDownloadFile().getAbsolutePath();
                        if (new File(dirStr).exists()) {
                            File file = new File(pathFileUpdated);
                            File newfile = new File(dirStr, "apk_" + System.currentTimeMillis() + ".apk");
                            if (file.exists()) {
                                file.renameTo(newfile);
                            }
                            pathFileUpdated = newfile.getAbsolutePath();
                        }
                        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (ShellUtils.installAPKFromHDD(pathFileUpdated)) {
                                    KaraokeActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBarDownload.setVisibility(View.GONE);
                                            showToast("Google updated!");
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void preFinishDownload(DBDownloadTask task) {
                    }

                    @Override
                    public void errorDownload(DBDownloadTask tast, Throwable e) {
                        showToast("Google update error!");
                    }
                });
                mDbDownloadTaskGoogle.execute();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow, and after a successful install it starts the second download with the same
     * folder.
     */
    public void startDownloadAppYoutube(final String dirStr) {
        if (!StringUtils.isEmptyString(dirStr)) {
            try {
                mDbDownloadTask = new DBDownloadTask(
                        this,
                        "http://updates.example/youtubefamily.apk",
                        dirStr, new DBDownloadListener() {
                    @Override
                    public void updateProcess(DBDownloadTask task) {
                        DBLog.e(TAG, "processDownload: " + mDbDownloadTask.getDownloadPercent());
                        progressBarDownload.setProgress(mDbDownloadTask.getDownloadPercent());
                    }

                    @Override
                    public void preDownload(DBDownloadTask task) {
                    }

                    @Override
                    public void finishDownload(DBDownloadTask task) {
                        pathFileUpdated = task.getDownloadFile().getAbsolutePath();
                        if (new File(dirStr).exists()) {
                            File file = new File(pathFileUpdated);
                            File newfile = new File(dirStr, "apk_" + System.currentTimeMillis() + ".apk");
                            if (file.exists()) {
                                file.renameTo(newfile);
                            }
                            pathFileUpdated = newfile.getAbsolutePath();
                        }
                        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (ShellUtils.installAPKFromHDD(pathFileUpdated)) {
                                    KaraokeActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast("youtube updated!");
                                            startDownloadAppGoogle(dirStr);
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void preFinishDownload(DBDownloadTask task) {
                    }

                    @Override
                    public void errorDownload(DBDownloadTask tast, Throwable e) {
                        showToast("youtube update error!");
                    }
                });
                mDbDownloadTask.execute();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Refuses with 60 and -1 while the reconnect dialog shows. The song id is the path's hash plus
     * "_U", so the same file always maps to the same id; 28 inserts and 29 appends, each refused
     * with a toast when the song is already in that state.
     */
    private void processSongUSBFromClient(int commandId, String songPath) {
        if (isShowIngDialogWhenTimeOut()) {
            if (mConnectMng.isConnect()) {
                mConnectMng.sendCommand(60, -1);
            }
            return;
        }
        if (!StringUtils.isEmptyString(songPath)) {
            File mFile = new File(songPath);
            if (mFile.exists() && mFile.isFile()) {
                final String mSongName = StringUtils.getFileNameFromPath(songPath);
                // songs picked from local storage carry the "_U" suffix
                String songId = String.valueOf(songPath.hashCode()) + "_U";
                int typeSelected = mTotalDataMng.getTypeSelected(songId);
                if (commandId == 28 && (typeSelected == 55)) {
                    showToast(String.format(getString(R.string.info_insert_exist_song_message), mSongName));
                    return;
                }

                if (commandId == 29 && (typeSelected == 54 || typeSelected == 56)) {
                    showToast(String.format(getString(R.string.info_add_exist_song_message), mSongName));
                    return;
                }

                final SongObject mSongEntry = new SongObject();
                mSongEntry.setId(songId);
                mSongEntry.setFullName(mSongName);
                mSongEntry.setDescription(getString(R.string.title_unknown));
                mSongEntry.setRealLinkImage(songPath);
                mSongEntry.setIsOnline(false);
                mSongEntry.setIsActive(true);
                // An audio file gets genre 3 and a random background video, and a toast stops it
                // when none is found; a video file plays itself.
                if (SyrevioFileManager.isCorrectAudioType(songPath)) {
                    mSongEntry.setAudioPath(songPath);
                    mSongEntry.setGenreId(String.valueOf(3));
                    String randomVideoPath = SyrevioFileManager.getRandomVideoPath(this, mSongEntry);
                    if (StringUtils.isEmptyString(randomVideoPath)) {
                        showToast(R.string.info_cant_find_song_msg);
                        return;
                    }
                    DBLog.e(TAG, "mSongEntry - 1 ==> " + randomVideoPath);
                    mSongEntry.setVideoPath(randomVideoPath);
                } else if (SyrevioFileManager.isCorrectVideoType(songPath)) {
                    DBLog.e(TAG, "mSongEntry - 2 ==> " + songPath);
                    mSongEntry.setVideoPath(songPath);
                }

                checkTimeOutWhenRemote(new IDBCallback() {

                    @Override
                    public void onAction() {
                        // Inserts for 28 and appends for 29; the callback then shows the result
                        // and tells both screens.
                        addToPlaying(mSongEntry, commandId == 28, false, new IDBCallback() {

                            @Override
                            public void onAction() {
                                int typeSelected = mTotalDataMng.getTypeSelected(mSongEntry);
                                showToast(String.format(getString(typeSelected == 55 ? R.string.info_insert_song_message : R.string.info_add_song_message),
                                        mSongEntry.getFullName()));

                                if (mFragmentKaraokeHome != null) {
                                    mFragmentKaraokeHome.callBackForFragmentHome(mSongEntry, commandId, typeSelected);
                                }

                                FragmentKaraokeSearch mFragmentSearch = getFragmentSearch();
                                if (mFragmentSearch != null) {
                                    mFragmentSearch.callBackForFragmentSearch(mSongEntry, commandId, typeSelected);
                                }

                            }
                        }, true);
                    }
                });
            }
        }
    }

    /**
     * With the disk found, sends command 1 with the full state: play 1 or -1, track index, waiting
     * flag and whether a downloaded database exists; an empty state or "-12" is not sent. Without
     * the disk it replies 60, -1 while a dialog shows and -2 otherwise.
     */
    private void updateDataWhenRemote(boolean isWaitingLoading) {
        try {
            if (mTotalDataMng.isFindHDDDone()) {
                String mDataStr = mTotalDataMng.getDataWhenConnectedClient(this, mVideoView.isPlaying() ? 1 : -1, mVideoView.getCurrentTrackIndex(), isWaitingLoading, mCouchBaseMng != null ? mCouchBaseMng.isHasDownloadDB() : false);
                if (!StringUtils.isEmptyString(mDataStr) && !mDataStr.equalsIgnoreCase(String.valueOf(-12))) {
                    mConnectMng.sendCommand(1, mDataStr);
                }

            } else {
                if (isDialogShowing()) {
                    mConnectMng.sendCommand(60, -1);
                } else {
                    mConnectMng.sendCommand(60, -2);
                }
            }
        } catch (final Exception mEx) {
            mEx.printStackTrace();
        }
    }

    /**
     * Refuses with 60 and -1 while the reconnect dialog shows; duplicates are skipped without a
     * toast, and the song is always appended.
     */
    private void processFavoriteSongFromClient(final int commandId, String songEncryptId) {
        Log.e("dev", "processFavoriteSongFromClient");
        try {
            if (isShowIngDialogWhenTimeOut()) {
                if (mConnectMng.isConnect()) {
                    mConnectMng.sendCommand(60, -1);
                }
                return;
            }
            if (!StringUtils.isEmptyString(songEncryptId)) {
                String decryptData = Base64Utils.decode(songEncryptId);
                Log.e("dev", "decryptData: " + decryptData);
                if (StringUtils.isEmptyString(decryptData)) {
                    return;
                }
                // payload: "<level>,<size>|<song json>"
                String levelListFvr = "";
                String sizeListFvr = "";
                // With "3,10|{…}" level is "3", size "10" and the rest the JSON; data without a
                // comma or "|" throws and is caught below, dropping the message.
                int index = decryptData.indexOf(",");
                levelListFvr = decryptData.substring(0, index);
                if (!StringUtils.isEmptyString(levelListFvr)) {
                    int i = decryptData.indexOf("|");
                    sizeListFvr = decryptData.substring(index + 1, i);
                    if (!StringUtils.isEmptyString(sizeListFvr)) {
                        String t = decryptData.substring(i + 1);
                        if (!StringUtils.isEmptyString(t)) {
                            decryptData = t;
                        }
                        Log.e("dev", "sizeListFvr: " + sizeListFvr + " \n" + t);
                    }
                }
                // The last song of a list has equal level and size, for example "10,10|…", which
                // later shows a toast naming 10 songs.
                boolean isFinalSong = (!StringUtils.isEmptyString(levelListFvr) && !StringUtils.isEmptyString(sizeListFvr)) ? levelListFvr.equals(sizeListFvr) : false;

                Gson mGson = new GsonBuilder().create();
                SongObject mSongObject = mGson.fromJson(decryptData, SongObject.class);
                if (mSongObject != null) {
                    Log.e("dev", "mSongObject: " + mSongObject.getFullName());
                    String songId = mSongObject.getId();
                    if (StringUtils.isEmptyString(songId)) {
                        songId = "";
                    }
                    // A "_U" id refers to a local file already in the queue, so that queued object
                    // is used instead.
                    if (songId.endsWith("_U")) {
                        mSongObject = mTotalDataMng.getSelectedSongWithId(songId);
                    } else {
                        // A song without a name is filled from the database when found.
                        if (StringUtils.isEmptyString(mSongObject.getFullName())) {
                            SyrevioDataObject mLastSongFinishedEntry = mCouchBaseMng.getDataWithId(-1, songId);
                            if (mLastSongFinishedEntry != null) {
                                mSongObject = (SongObject) mLastSongFinishedEntry;
                            }
                        }

                        // Without a video path, file data comes from the JSON "img" field with
                        // ".jpg" turned into ".mp4", so "cover.jpg" gives "cover.mp4".
                        String mSongFileData = mSongObject.getVideoPath();
                        if (mSongFileData == null) {
                            final JSONObject mJsonObject = new JSONObject(decryptData);
                            if (mJsonObject.opt("img") != null) {
                                String name = mJsonObject.getString("img");
                                Log.e("dev", "JSONObject img: " + name);
                                String mURLStr = name.replace(".jpg", ".mp4");
                                mSongObject.setSongFileData(mURLStr);
                                mSongObject.setNameImg(name);
                            }
                            mSongFileData = "";
                        } else {
                            mSongObject.setSongFileData(mSongFileData);
                        }

                        mTotalDataMng.checkSongFileData(this, mSongObject, false);
                        // The online flag always follows whether a video path existed, and a path
                        // without "/" is cleared, so it is treated as a name rather than a
                        // location.
                        mSongObject.setIsOnline(StringUtils.isEmptyString(mSongFileData));
                        if (!mSongFileData.contains("/")) {
                            mSongObject.setVideoPath("");
                        }
                    }
                    // Type 56 and the matching add or insert state stop the request without
                    // telling the user.
                    int typeSelected = mTotalDataMng.getTypeSelected(songId);
                    if (typeSelected == 56) {
                        return;
                    }
                    if (commandId == 4 && typeSelected == 55) {
                        return;
                    }
                    if (commandId == 3 && typeSelected == 54) {
                        return;
                    }

                    mSongObject.setSelectFrom("smartlist");
                    SongObject finalMSongObject = mSongObject;
                    boolean finalIsFinalSong = isFinalSong;
                    String finalSizeListFvr = sizeListFvr;
                    checkTimeOutWhenRemote(new IDBCallback() {

                        @Override
                        public void onAction() {
                            addToPlaying(finalMSongObject, false, false, new IDBCallback() {

                                @Override
                                public void onAction() {
                                    int typeSelected = mTotalDataMng.getTypeSelected(finalMSongObject);
                                    if (finalIsFinalSong) {
                                        showToast(String.format("Đã thêm %1$s bài hát từ danh sách yêu thích", finalSizeListFvr));
                                    }
                                    if (mFragmentKaraokeHome != null) {
                                        mFragmentKaraokeHome.callBackForFragmentHome(finalMSongObject, commandId, typeSelected);
                                    }

                                    FragmentKaraokeSearch mFragmentSearch = getFragmentSearch();
                                    if (mFragmentSearch != null) {
                                        mFragmentSearch.callBackForFragmentSearch(finalMSongObject, commandId, typeSelected);
                                    }

                                }
                            }, true);
                        }
                    });
                }
            }
        } catch (final Exception mEx) {
            mEx.printStackTrace();
        }
    }

    /**
     * Same decoding as favourites without the list prefix; 3 appends and 4 inserts, and duplicates
     * show a toast naming the song.
     */
    private void processSongFromClient(final int commandId, final String songEncryptId) {
        try {
            if (isShowIngDialogWhenTimeOut()) {
                if (mConnectMng.isConnect()) {
                    mConnectMng.sendCommand(60, -1);
                }
                return;
            }
            if (!StringUtils.isEmptyString(songEncryptId)) {
                final String decryptData = Base64Utils.decode(songEncryptId);
                if (StringUtils.isEmptyString(decryptData)) {
                    return;
                }
                Gson mGson = new GsonBuilder().create();
                SongObject mSongObject = mGson.fromJson(decryptData, SongObject.class);
                if (mSongObject != null) {
                    String songId = mSongObject.getId();
                    if (StringUtils.isEmptyString(songId)) {
                        songId = "";
                    }
                    if (songId.endsWith("_U")) {
                        mSongObject = mTotalDataMng.getSelectedSongWithId(songId);
                    } else {
                        if (StringUtils.isEmptyString(mSongObject.getFullName())) {
                            SyrevioDataObject mLastSongFinishedEntry = mCouchBaseMng.getDataWithId(-1, songId);
                            if (mLastSongFinishedEntry != null) {
                                mSongObject = (SongObject) mLastSongFinishedEntry;
                            }
                        }

                        String mSongFileData = mSongObject.getVideoPath();
                        if (mSongFileData == null) {
                            final JSONObject mJsonObject = new JSONObject(decryptData);
                            if (mJsonObject.opt("img") != null) {
                                String name = mJsonObject.getString("img");
                                Log.e("dev", "JSONObject img: " + name);
                                String mURLStr = name.replace(".jpg", ".mp4");
                                mSongObject.setSongFileData(mURLStr);
                                mSongObject.setNameImg(name);
                            }
                            mSongFileData = "";
                        } else {
                            mSongObject.setSongFileData(mSongFileData);
                        }

                        mTotalDataMng.checkSongFileData(this, mSongObject, false);
                        // An online flag set by checkSongFileData is kept; only an offline song is
                        // updated from the path.
                        if (!mSongObject.isOnline()) {
                            mSongObject.setIsOnline(StringUtils.isEmptyString(mSongFileData));
                        }

                        if (!mSongFileData.contains("/")) {
                            mSongObject.setVideoPath("");
                        }
                    }
                    int typeSelected = mTotalDataMng.getTypeSelected(songId);
                    if (typeSelected == 56) {
                        showToast(String.format(getString(R.string.info_add_playing_song), mSongObject.getFullName()));
                        return;
                    }
                    if (commandId == 4 && typeSelected == 55) {
                        showToast(String.format(getString(R.string.info_insert_exist_song_message), mSongObject.getFullName()));
                        return;
                    }
                    if (commandId == 3 && typeSelected == 54) {
                        showToast(String.format(getString(R.string.info_add_exist_song_message), mSongObject.getFullName()));
                        return;
                    }

                    mSongObject.setSelectFrom("smartlist");
                    SongObject finalMSongObject = mSongObject;
                    checkTimeOutWhenRemote(new IDBCallback() {

                        @Override
                        public void onAction() {
                            // Inserts for 4 and appends for 3; the callback shows which one
                            // happened from the updated state.
                            addToPlaying(finalMSongObject, commandId == 4, false, new IDBCallback() {

                                @Override
                                public void onAction() {
                                    int typeSelected = mTotalDataMng.getTypeSelected(finalMSongObject);
                                    showToast(String.format(getString(typeSelected == 55 ? R.string.info_insert_song_message : R.string.info_add_song_message),
                                            finalMSongObject.getFullName()));

                                    if (mFragmentKaraokeHome != null) {
                                        mFragmentKaraokeHome.callBackForFragmentHome(finalMSongObject, commandId, typeSelected);
                                    }

                                    FragmentKaraokeSearch mFragmentSearch = getFragmentSearch();
                                    if (mFragmentSearch != null) {
                                        mFragmentSearch.callBackForFragmentSearch(finalMSongObject, commandId, typeSelected);
                                    }

                                }
                            }, true);
                        }
                    });
                }
            }
        } catch (final Exception mEx) {
            mEx.printStackTrace();
        }
    }

    /**
     * Removes the song on a background thread; only a successful removal sends 7 with the id,
     * shows the optional toast and updates both screens, and the analytics event is sent only when
     * search is open.
     */
    public void deleteSongObject(final SongObject mSongObject, final boolean infor) {
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                if (mTotalDataMng.removeSelectedSong(KaraokeActivity.this, mSongObject)) {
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

    /**
     * Replaces any pending check; after 30 seconds, a missing disk or empty suggestion lists
     * increase timeOutInit, refresh home and show one toast for each problem.
     */
    public void startCheckErrorHDD() {
        mHDDCheckError.removeCallbacksAndMessages(null);
        mHDDCheckError.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<SyrevioDataObject> listSuggestSong = mTotalDataMng.getListSuggestSongs();
                ArrayList<SyrevioDataObject> listSuggestSinger = mTotalDataMng.getListSuggestSingers();
                boolean mIsError = listSuggestSinger == null || listSuggestSinger.size() == 0 || listSuggestSong == null || listSuggestSong.size() == 0;
                if (!mTotalDataMng.isFindHDDDone() || mIsError) {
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

    /**
     * With an empty queue and a timeout, shows the reconnect dialog and adds the song after three
     * seconds; otherwise adds it at once as a phone selection.
     */
    public void startCheckTimeOutWhenSelectSong(final SongObject mSongObject, final IDBCallback mCallback) {
        ArrayList<SongObject> mListSelected = mTotalDataMng.getListSelectedSongs();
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

    /**
     * Keeps the player and, for a fresh start with a known videoId, loads it chromeless; the
     * listeners play when the video starts, hide the container and advance when it ends, and
     * advance with an error toast on any error.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.youTubePlayer = player;
        this.wasRestored = wasRestored;
        SettingManager.setIsYoutubePlayerDevice(getApplicationContext(),true);
        if (!wasRestored && !TextUtils.isEmpty(videoId)) {

            youTubePlayer.loadVideo(videoId);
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

    /**
     * Failure hides the container, shows the reason and advances.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        initPlayYoutube(false);
        showToast("Link Video ERROR I405 + " + errorReason);
        onActionNextSong(false, false);

    }

    final void autoCheckProxy() {
    }

    /**
     * Turns speech broadcasts into the activity's speech callbacks; the stop-animation action is
     * registered but does nothing.
     */
    class CommondComtrolBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case "action.ACTION_SPEECH_TO_TEXT":
                        getSpeechToText(context, intent);
                        break;
                    case "action.ACTION_STOP_ANIMATION_SPEECH":
                        break;
                }
            }
        }

        /**
         * Separate from the activity handlers; drives the animation while no real level readings
         * arrive.
         */
        private Handler mHandler=new Handler();
        /**
         * Reposts itself every 50 ms once started, so the animation runs until stopRandomRmsdb
         * removes it.
         */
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
                startRandom();
            }
        };
        private void getSpeechToText(Context context, Intent intent) {
            // 300 is ready and starts the animation, 301 speech begins, 304 speech ends, 309 stops
            // the animation, 305 is an error with a numeric code and 306 the result text; 305 and
            // 306 also stop the animation.
            int keyCommand = intent.getIntExtra("KEY_COMMAND_SPEECH", 0);
            String dataSpeech;
            if (keyCommand != 0) {
                DBLog.e(TAG, "keyCommand: " + keyCommand);
                switch (keyCommand) {
                    case 301:
                        KaraokeActivity.this.onBeginningOfSpeech();
                        break;
                    case 300:
                        KaraokeActivity.this.onReadyForSpeech();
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

        /**
         * Returns a value in [-3, 11): a draw of 0.5 gives 4.0, and draws below about 0.21 give
         * negatives that the runnable skips.
         */
        private float radonRmsdb(){
            Random random=new Random();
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

    /**
     * With an empty queue and a timeout, shows the reconnect dialog and runs the callback after
     * three seconds; otherwise runs it at once, and a null callback does nothing.
     */
    private void checkTimeOutWhenRemote(final IDBCallback mCallback) {
        ArrayList<SongObject> mListSelected = mTotalDataMng.getListSelectedSongs();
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

    /**
     * Up-next may suggest again only when auto next is on.
     */
    private void allowSuggestAgain() {
        if (SettingManager.getAutoNextSong(this) && mUpNextManager != null) {
            mUpNextManager.setAllowSuggest(true);
        }
    }

    /**
     * Sends the client command 1 with compressed JSON of play state, track and tone; playing on
     * track 1 at pitch -2 gives play 1, lip 1 and tone -2.
     */
    private void updateStateButtonForClient() {
        try {
            if (mConnectMng.isConnect()) {
                JSONObject mJsonObjectTotal = new JSONObject();
                int mPlayStatus;
                mPlayStatus = mVideoView.isPlaying() ? 1 : -1;
                mJsonObjectTotal.put("play", mPlayStatus);
                int orgVol = mVideoView.getCurrentTrackIndex();
                mJsonObjectTotal.put("lip", orgVol);

                int mPitch = (int) mTotalDataMng.getCurrentPitch();
                mJsonObjectTotal.put("tone", mPitch);
                String mCompress = StringUtils.compress(mJsonObjectTotal.toString());
                if (!StringUtils.isEmptyString(mCompress)) {
                    mConnectMng.sendCommand(1, mCompress);
                }

                DBLog.d(TAG, "==============>mJsonObjectTotal=" + mJsonObjectTotal.toString());


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Works only with the disk found, no load running, the database open and an empty queue; it
     * fills the queue on a background thread, then starts playback through onActionNextSong.
     */
    private void startSelectSongForTest() {
        ArrayList<SongObject> mListSelected = mTotalDataMng.getListSelectedSongs();
        if (mTotalDataMng.isFindHDDDone() && !isLoadingData && mCouchBaseMng.isInitDone() && (mListSelected == null || mListSelected.size() == 0)) {
            DBLog.d(TAG, "==========>start for test mode");
            DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<SyrevioDataObject> mListDatas = mCouchBaseMng.getNewestDatas(-1, 91);
                    DBLog.d(TAG, "==============>startSelectSongForTest mListDatas=" + (mListDatas != null ? mListDatas.size() : 0));
                    if (mListDatas != null && mListDatas.size() > 0) {
                        ArrayList<SongObject> list = new ArrayList<>();
                        // The list is made the queue before it is filled, so the songs added below
                        // go into the same list.
                        mTotalDataMng.setListSelectedSongs(list);
                        for (SyrevioDataObject mSyrevio : mListDatas) {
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
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onActionNextSong(false, false);
                            }
                        });
                    }
                }
            });
        }
    }
}
