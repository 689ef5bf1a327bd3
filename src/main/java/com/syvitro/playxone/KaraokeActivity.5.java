package com.syvitro.playxone;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.gson.Gson;
import com.syvitro.playxone.constants.ICommandConstants;
import com.syvitro.playxone.dataMng.ClientConnectManager;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.fragment.FragmentKaraokeHome;
import com.syvitro.playxone.httpstream.NewEncryptManager;
import com.syvitro.playxone.listener.IObjectResultYoutube;
import com.syvitro.playxone.listener.YoutubeParseLinkListener;
import com.syvitro.playxone.midi.SyrevioLyricView;
import com.syvitro.playxone.object.DropboxCDN;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.object.base.BaseResponse;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.playxone.util.OkHttpHelper;
import com.syvitro.playxone.videoview.SyrevioNormalVideoView;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.playxone.widget.youtubeExtractor.VideoMeta;
import com.syvitro.playxone.widget.youtubeExtractor.YouTubeExtractor;
import com.syvitro.playxone.widget.youtubeExtractor.YtFile;
import com.syvitro.theme.listener.ISyrevioSpeechListener;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class KaraokeActivity extends DBFragmentActivity implements DBFragmentActivity.IDBHDDListener, ISyrevioSpeechListener, ICommandConstants
        , DBFragmentActivity.ISelectSongListener, DBFragmentActivity.INetworkListener, YouTubePlayer.OnInitializedListener {
    public static final String TAG = KaraokeActivity.class.getSimpleName();
    private int TYPE_PLAYER = 0;

    private YouTubePlayerFragment youTubePlayerFragment;
    private SyrevioNormalVideoView mVideoView;
    private TextView mTvBuffering;
    private boolean isSelectAndPlaying;
    private boolean isYouTube;
    private SimpleExoPlayer player;
    private PlayerView mPlayerView;
    private FrameLayout mFramelayoutYoutube;
    private boolean isNextSong;
    private String pathSoundCloud;

    public ClientConnectManager mConnectMng;
    String videoId;

    public NewEncryptManager mEncryptMng;

    private SyrevioLyricView mLyricView;
    FragmentKaraokeHome mFragmentKaraokeHome;

    /**
     * Adds a song to the selected list and, when it should play now, sets up the matching player;
     * the work starts on a background executor and all view changes are posted to the UI thread.
     */
    public void addToPlaying(SongObject mSongObject, boolean isInserting, boolean isAddToPlaying, IDBCallback mCallback, boolean isSelectFromPhone) {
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

                int typeSong = mTotalDataMng.getTypeSongData(mSongObject);
                final String videoPath = processVideoPathBeforeRunning(mSongObject, typeSong);
                Log.e("karaoke_dbg", "Song name: " + mSongObject.getFullName() + "\nisOnline: " + mSongObject.isOnline() + "\npath: " + mSongObject
                        .getVideoPath());
                try {
                    if (!StringUtils.isEmptyString(videoPath) || mSongObject.isOnline()) {
                        // When the song is only queued, this activity is passed as the listener;
                        // when it plays at once, none is passed.
                        final boolean isGood = mTotalDataMng.addSong(mSongObject, isInserting, isAddToPlaying, isAddToPlaying ? null : KaraokeActivity.this, !isSelectFromPhone);
                        if (isGood) {
                            // A song plays at once when the caller asked for it or when it is now
                            // the only entry in the selected list; otherwise it is only queued.
                            boolean isPlay = isAddToPlaying || mTotalDataMng.getListSelectedSongs().size() == 1;
                            // Check song type lyric midi
                            if (isPlay && typeSong == 105) {
                                if (!initMidiLyric()) {
                                    onSongError(isAddToPlaying, true);
                                    return;
                                }
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCallback != null) mCallback.onAction();
                                    String finalVideoPath = videoPath;
                                    if (isPlay) {
                                        // The previous video is released before any new path is
                                        // set, so only one source is active at a time.
                                        releaseVideo();
                                        // Encrypted paths are served through a local stream address
                                        if (!StringUtils.isEmptyString(videoPath) && videoPath.contains("temp2_new")) {
                                            finalVideoPath = mEncryptMng.getPath(videoPath);
                                            // A local stream address ending in port 0 means no
                                            // port was bound for the encrypted file, so it is
                                            // treated like a missing path and playback is
                                            // abandoned.
                                            if (finalVideoPath == null || finalVideoPath != null && finalVideoPath.contains("127.0.0.1:0")) {
                                                onSongError(isAddToPlaying, false);
                                                return;
                                            }
                                        }
                                        if (typeSong == 105) {
                                            mLyricView.setVisibility(View.VISIBLE);
                                        }
                                        if (mSongObject.isOnline()) {
                                            cancelTimeOut();
                                            showLoadingBuffering(true, true);
                                            if (mFragmentKaraokeHome.isDBVisibleFragment()) {
                                                showHideHomeFragment(false);
                                                updateBackground(false);
                                            }
                                            autoHideSearch();
                                        }
                                        isSelectAndPlaying = true;
                                        // Pitch is reset to zero for every song that starts
                                        // playing, so a shift chosen for the previous song does
                                        // not carry over.
                                        mTotalDataMng.setSoundTouchPitch(0F);
                                        if (mSongObject.isOnline()) {
                                            // With no network, an online song is rejected without
                                            // trying to open its path.
                                            if (ApplicationUtils.isOnline(getApplicationContext())) {
                                                if (StringUtils.isEmptyString(videoPath)) {
                                                    onSongOnlineError(isAddToPlaying, true);
                                                    // An online song with no path is reported and the
                                                    // next song is started at once.
                                                    onActionNextSong(false, false);
                                                } else {
                                                    addToPlayVideoOnline(videoPath, "");
                                                }
                                            } else {
                                                onSongOnlineError(isAddToPlaying, false);
                                                return;
                                            }

                                        } else {
                                            // Types 112 and 105 play an audio file over the video
                                            // path instead of going through the id checks below.
                                            if (typeSong != 112 && typeSong != 105) {
                                                // Ids starting with "Y" are YouTube songs and ids
                                                // starting with "S" are SoundCloud songs; any other
                                                // id plays through the normal video view.
                                                if (mSongObject.getId().startsWith("Y")) {// play youtube link
                                                    isYouTube = true;
                                                    if (mTotalDataMng != null) {
                                                        DBLog.e(TAG, "processVideoPathBeforeRunning =====> Song Id = " + mSongObject.getId()
                                                                + "\nSong Name: " + mSongObject.getFullName() + "\n " + mSongObject.getVideoPath());
                                                        isNextSong = false;
                                                        // The song is flagged online from here on, so later
                                                        // checks of isOnline treat this YouTube item as a
                                                        // network song.
                                                        mSongObject.setIsOnline(true);
                                                        if (SettingManager.getEnableGetLinkStreamYoutube(KaraokeActivity.this)) {
                                                            if (!mSongObject.isServerSyrevio()) {
                                                                showLoadingBuffering(true, true);
                                                            } else {
                                                                showIndicatorProgressDialog("");
                                                            }
                                                        } else {
                                                            showIndicatorProgressDialog("");
                                                        }
                                                        // Full YouTube page links go through link extraction
                                                        // with the id taken from the song id after its first
                                                        // letter; any other path is played directly.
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
                                                            // The video path is cut after the "song_datas"
                                                            // segment and its leading separator is dropped; if
                                                            // the segment is absent the full path is kept.
                                                            String[] arr = videoPath.split("song_datas");
                                                            if (arr.length > 1) videoFinal = arr[1].substring(1);
                                                            if (!TextUtils.isEmpty(mSongObject.getSongFileData())) {
                                                                // Replace the trailing 32 characters with the configured SoundCloud key
                                                                String origin = mSongObject.getSongFileData();
                                                                // The key replaces exactly the last 32 characters,
                                                                // so the stored file data must be at least 32
                                                                // characters long or substring throws; for a
                                                                // 100-character value, characters 0 to 67 are kept
                                                                // and the key is appended.
                                                                final int length = origin.length() - 32;
                                                                pathSoundCloud = origin.substring(0, length)
                                                                        + SettingManager.getKeySoundCloud(getApplicationContext());
                                                            }
                                                        }
                                                        // pathSoundCloud is a field, so when the song
                                                        // carries no file data the path built for an earlier
                                                        // SoundCloud song is used.
                                                        mVideoView.setAudioPath(pathSoundCloud, videoFinal);
                                                    } else {
                                                        Log.e("karaoke_dbg", "mVideoView videoFinal: " + finalVideoPath);
                                                        if (mPlayerView != null) {
                                                            mPlayerView.setVisibility(View.GONE);
                                                        }
                                                        // The ExoPlayer instance is stopped and released
                                                        // before the normal video view takes over, and
                                                        // TYPE_PLAYER is set back to 0 to match.
                                                        if (player != null) {
                                                            player.stop();
                                                            player.release();
                                                        }
                                                        TYPE_PLAYER = 0;
                                                        mVideoView.setVisibility(View.VISIBLE);
                                                        mVideoView.setVideoPath(finalVideoPath);
                                                        DBLog.e(TAG, "videoFinal: " + finalVideoPath);
                                                        if (mSongObject.isOnline()) {
                                                            isNextSong = false;
                                                        }
                                                    }

                                                }
                                            } else {
                                                DBLog.e(TAG, "TYPE_SONG_IMPORT_AUDIO videoFinal :" + finalVideoPath);
                                                DBLog.e(TAG, "TYPE_SONG_IMPORT_AUDIO:" + mSongObject.getAudioPath());
                                                mVideoView.setVisibility(View.VISIBLE);
                                                mVideoView.setAudioPath(mSongObject.getAudioPath(), finalVideoPath);
                                            }
                                        }
                                    } else {
                                        // When a song is only queued, no player is touched; for a
                                        // YouTube link the stream address is resolved now and
                                        // stored on the song object so it is ready when the song
                                        // is reached.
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
                                                        // A null extraction result means no direct stream
                                                        // was found, and the server lookup is tried only if
                                                        // that option is enabled in settings.
                                                        if (ytFiles != null) {
                                                            // The server flag records which source produced the
                                                            // stored path: false for local extraction, true for
                                                            // the server lookup.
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

                                    // Songs chosen from a connected phone are echoed back as
                                    // command 6 with the selection type and the compressed JSON
                                    // joined by "|"; an empty compressed string is not sent.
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
                        // With no path for an offline song, the song is flagged online and the
                        // list is refreshed on the UI thread, then the online error is reported.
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
                    e.printStackTrace();
                    onSongError(isAddToPlaying, true);
                }
            }
        });
    }

    /**
     * Returns the URL of the first stream whose height equals the value chosen by
     * getMaxBitrateVideo.
     */
    public String lagerLinkVideo(List<YtFile> arr) {
        int count = getMaxBitrateVideo(arr);
        for (int i = 0; i < arr.size(); i++) {
            // Matches on height alone, so the first entry with that height wins when several
            // formats share it; the empty string is returned only if no entry matches, which
            // cannot happen while the height came from this same list.
            if (arr.get(i).getFormat().getHeight() == count) {
                DBLog.e(TAG, "getYoutubeDownloadUrl lagerLinkVideo : " + arr.get(i).getUrl());
                return arr.get(i).getUrl();
            }
        }
        return "";
    }

    /**
     * Despite its name, this compares frame heights, not bitrates.
     */
    public int getMaxBitrateVideo(List<YtFile> arr) {
        // Reads the first entry unconditionally, so an empty list throws here; callers only pass
        // lists built from a non-null extraction result.
        int count = arr.get(0).getFormat().getHeight();
        for (int i = 1; i < arr.size(); i++) {
            // Only heights strictly below 800 can replace the first entry, but the first entry is
            // taken as-is even when it is 800 or taller; for heights 1080, 720, 360 the result is
            // 1080, while for 360, 1080, 720 it is 720.
            if (arr.get(i).getFormat().getHeight() > count && arr.get(i).getFormat().getHeight() < 800) {
                count = arr.get(i).getFormat().getHeight();
                DBLog.e(TAG, "getYoutubeDownloadUrl getMaxBitrateVideo : " + count);
            }
        }
        return count;
    }

    /**
     * Resolves a playable stream for a YouTube page. It tries local extraction first when enabled,
     * then the server lookup, then the embedded YouTube player, and skips to the next song if all
     * of these are off.
     */
    private void getYoutubeDownloadUrl(final String youtubeLink) {
        if (SettingManager.getEnableGetLinkStreamYoutube(this)) {
            YouTubeExtractor ytEx = new YouTubeExtractor(KaraokeActivity.this) {
                @Override
                protected void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                    if (ytFiles != null) {
                        List<YtFile> arr = ApplicationUtils.asList(ytFiles);
                        DBLog.e(TAG, "getYoutubeDownloadUrl : " + arr.get(0).getUrl());
                        mVideoView.setVideoPath(lagerLinkVideo(arr));
                    } else {
                        if (SettingManager.getEnableServerSyrevioYoutube(KaraokeActivity.this)) {
                            // The buffering overlay is swapped for a progress dialog while the
                            // server lookup runs; the dialog is dismissed when the result arrives.
                            showLoadingBuffering(false, true);
                            showIndicatorProgressDialog();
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
     * Shows or hides the embedded YouTube container. Showing it also hides the home fragment and
     * starts the player with the key from settings, with this activity receiving the
     * initialization callbacks.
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
     * Looks up a CDN link for the song file data and passes it to the listener; an error code of
     * -1, an empty link or a failed request all yield an empty string.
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
                        if (response.getErr() != -1) {
                            final String link = response.getData().getLink();
                            if (!StringUtils.isEmptyString(link)) {
                                // The listener gets the final request URL after any redirects, not
                                // the link from the server response.
                                OkHttpHelper.doGet(link, new okhttp3.Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // The callback runs on the OkHttp thread, and the listener
                                        // is only called for status 200, so other codes and
                                        // network failures produce no callback at all.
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
}
