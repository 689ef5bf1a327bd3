/*
 * Plays one media at a time on a main MediaPlayer and, in audio mode, also on a second muted,
 * looping player whose picture fills the surface. Setting a path releases both players and opens
 * new ones asynchronously. start, pause and seekTo called before preparation are only recorded in
 * mTargetState and mSeekWhenPrepared; the prepared callback then loads the audio track list,
 * applies the pending seek and starts if asked. Release clears the player fields before releasing,
 * and the prepared, completion and error callbacks ignore any player that is no longer current.
 * The main player's gain goes through applyGain, set at once by setVolume or raised in steps by a
 * fade run on the main looper.
 */
package com.syvitro.playxone.videoview;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The karaoke video view: a SurfaceView around android.media.MediaPlayer with the states of
 * android.widget.VideoView (4 = paused). Besides a video it plays an audio file over a muted,
 * looping background video (setAudioPath). The audio tracks of a song are counted from 1 in the
 * order of MediaPlayer.getTrackInfo; switchTrack moves to the next one (1 is the track the player
 * starts on, the karaoke beat). Volumes are in the units of the STREAM_MUSIC volume: the given
 * volume over the system volume sets the player's gain.
 */
public class SyrevioNormalVideoView extends SurfaceView {

    public static final String TAG = SyrevioNormalVideoView.class.getSimpleName();

    // the states of android.widget.VideoView
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Milliseconds between two volume steps of a fade in.
     */
    private static final int FADE_IN_STEP_TIME = 100;

    /**
     * Source of the main player: the video, or the audio file in audio mode.
     */
    private String mUri;
    private String mBackgroundUri;
    /**
     * Decides which player gets the surface and whose size drives the layout: the background
     * player in audio mode, the main one otherwise.
     */
    private boolean isAudioMode;
    /**
     * False only for a video set with isKaraokeSong false; such a media gets no track list and
     * keeps track index 0.
     */
    private boolean isTrackSwitchable;

    /**
     * What the main player is in now, while mTargetState is what the caller last asked for;
     * volatile for readers such as getmCurrentState that take no lock.
     */
    private volatile int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;

    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mMediaPlayer;
    private MediaPlayer mBackgroundPlayer;
    /**
     * Start and pause touch the background player only once this is set, since MediaPlayer rejects
     * them before it is prepared.
     */
    private boolean isBackgroundPrepared;

    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * A seek asked for before the media was ready, applied by the prepared callback; 0 means none.
     */
    private int mSeekWhenPrepared;

    /**
     * Positions in the getTrackInfo array of the audio tracks: tracks video, audio, audio give [1,
     * 2].
     */
    private final List<Integer> mAudioTracks = new ArrayList<>();
    /**
     * 1-based position in mAudioTracks of the track playing, 0 when there is no list.
     */
    private volatile int mCurrentTrackIndex;
    private volatile boolean isSwitchTrack;

    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private IPlayVideoListener mOnErrorListener;

    private AudioManager mAudioManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Last gain applied, 0 to 1; a fade that is not from zero starts here.
     */
    private float mVolumeGain = 1f;
    private int mFadeVolume;
    private int mFadeMaxVolume;

    public SyrevioNormalVideoView(Context context) {
        super(context);
        initVideoView();
    }

    public SyrevioNormalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView();
    }

    public SyrevioNormalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView();
    }

    private void initVideoView() {
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        getHolder().addCallback(mSHCallback);
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the video's aspect ratio inside the space given, as VideoView does.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        // Before the video size is known, or when either spec is not exact, the default sizes are
        // kept.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = heightSpecSize;
                // Example: a 1920x1080 video in an exact 1000x1000 space gives 1,920,000 >
                // 1,080,000, so the height becomes 1000*1080/1920 = 562 and the width stays 1000.
                if (mVideoWidth * height < width * mVideoHeight) {
                    width = height * mVideoWidth / mVideoHeight;
                } else if (mVideoWidth * height > width * mVideoHeight) {
                    height = width * mVideoHeight / mVideoWidth;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Plays a karaoke song: a video whose audio tracks can be switched.
     */
    public void setVideoPath(String path) {
        setVideoPath(path, true);
    }

    /**
     * Plays a video; isKaraokeSong false (the score clip) leaves the audio tracks alone.
     */
    public synchronized void setVideoPath(String path, boolean isKaraokeSong) {
        isAudioMode = false;
        isTrackSwitchable = isKaraokeSong;
        mUri = path;
        // Clearing the background source keeps openVideo from opening a second player.
        mBackgroundUri = null;
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Plays an audio file (or stream) over a background video, which loops muted. The audio
     * drives position, completion and the tracks.
     */
    public synchronized void setAudioPath(String audioPath, String videoPath) {
        isAudioMode = true;
        isTrackSwitchable = true;
        mUri = audioPath;
        mBackgroundUri = videoPath;
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public String getCurrentUri() {
        return mUri;
    }

    /**
     * True when the media comes from the network (not from the local decrypting server).
     */
    public boolean isPlayUriOnline() {
        String uri = mUri;
        if (uri == null) {
            return false;
        }
        String lower = uri.toLowerCase(Locale.US);
        return (lower.startsWith("http://") || lower.startsWith("https://")) && !lower.contains("127.0.0.1");
    }

    private void openVideo() {
        // release(false) keeps mTargetState, so a media set while the last one was meant to play
        // starts once prepared.
        release(false);
        mAudioTracks.clear();
        mCurrentTrackIndex = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
        // Each media starts at full gain; the callers fade in from there.
        mVolumeGain = 1f;
        // An empty path goes straight to the error state, and the error listener gets a null
        // player.
        if (StringUtils.isEmptyString(mUri)) {
            DBLog.e(TAG, "openVideo: no path");
            onOpenFailed(null);
            return;
        }
        MediaPlayer player = new MediaPlayer();
        // Stored before any callback can come, so the callbacks' identity checks match this
        // player.
        mMediaPlayer = player;
        try {
            player.setOnPreparedListener(mPreparedListener);
            player.setOnVideoSizeChangedListener(mSizeChangedListener);
            player.setOnCompletionListener(mCompletionListener);
            player.setOnErrorListener(mErrorListener);
            player.setOnInfoListener(mInfoListener);
            player.setDataSource(mUri);
            // In audio mode the main player gets no display; the surface belongs to the background
            // player.
            if (!isAudioMode && mSurfaceHolder != null) {
                player.setDisplay(mSurfaceHolder);
            }
            player.setScreenOnWhilePlaying(true);
            player.setVolume(mVolumeGain, mVolumeGain);
            player.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (Exception ex) {
            DBLog.e(TAG, "openVideo: unable to open " + mUri + ": " + ex);
            onOpenFailed(player);
            return;
        }
        // Reached only when the main player opened, so a failed song never leaves a background
        // running.
        if (isAudioMode && !StringUtils.isEmptyString(mBackgroundUri)) {
            openBackgroundVideo();
        }
    }

    /**
     * The player could not be opened: error state, and the error listener is told after this
     * call returns, as for an error while playing.
     */
    private void onOpenFailed(final MediaPlayer player) {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mMediaPlayer = null;
        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;
        // The listener receives the released player, or null when none was made.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onErrorPlayVideo(player);
                }
            }
        });
    }

    private void openBackgroundVideo() {
        MediaPlayer player = new MediaPlayer();
        // Stored first so the background prepared and error callbacks recognise this player.
        mBackgroundPlayer = player;
        isBackgroundPrepared = false;
        try {
            player.setOnPreparedListener(mBackgroundPreparedListener);
            player.setOnVideoSizeChangedListener(mSizeChangedListener);
            player.setOnErrorListener(mBackgroundErrorListener);
            player.setDataSource(mBackgroundUri);
            if (mSurfaceHolder != null) {
                player.setDisplay(mSurfaceHolder);
            }
            player.setLooping(true);
            player.setVolume(0f, 0f);
            player.prepareAsync();
        } catch (Exception ex) {
            // The song is the audio; it plays on without the background.
            DBLog.e(TAG, "openBackgroundVideo: unable to open " + mBackgroundUri + ": " + ex);
            releaseBackground();
        }
    }

    private void releaseBackground() {
        MediaPlayer player = mBackgroundPlayer;
        // Cleared before releasing so late callbacks from this player fail the identity checks.
        mBackgroundPlayer = null;
        isBackgroundPrepared = false;
        if (player != null) {
            try {
                player.reset();
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the players; cleartargetstate also forgets a pending start.
     */
    private synchronized void release(boolean cleartargetstate) {
        // A running fade is stopped so its steps do not carry over to the next media.
        stopFadeIn();
        isSwitchTrack = false;
        MediaPlayer player = mMediaPlayer;
        mMediaPlayer = null;
        if (player != null) {
            try {
                player.reset();
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        releaseBackground();
        // mTargetState survives unless asked, which is how a new media inherits a pending start.
        mCurrentState = STATE_IDLE;
        if (cleartargetstate) {
            mTargetState = STATE_IDLE;
        }
    }

    public void onRelease(boolean cleartargetstate) {
        release(cleartargetstate);
    }

    public synchronized void stopPlayback() {
        stopFadeIn();
        isSwitchTrack = false;
        MediaPlayer player = mMediaPlayer;
        mMediaPlayer = null;
        if (player != null) {
            try {
                // stop is called only in states where MediaPlayer allows it; preparing and error
                // are not among them.
                if (mCurrentState != STATE_ERROR && mCurrentState != STATE_PREPARING) {
                    player.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        releaseBackground();
        mCurrentState = STATE_IDLE;
        // Unlike release(false), a stop always forgets a pending start.
        mTargetState = STATE_IDLE;
    }

    public synchronized void start() {
        // Before preparation only the target is recorded; the prepared callback then starts the
        // player.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            // A background not yet prepared starts itself from its own prepared callback if the
            // main player is playing by then.
            if (mBackgroundPlayer != null && isBackgroundPrepared) {
                try {
                    mBackgroundPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mTargetState = STATE_PLAYING;
    }

    public synchronized void pause() {
        // Pausing before preparation sets only the target, which keeps the prepared callback from
        // starting.
        if (isInPlaybackState()) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mCurrentState = STATE_PAUSED;
                pauseBackground();
            }
        }
        mTargetState = STATE_PAUSED;
    }

    private void pauseBackground() {
        if (mBackgroundPlayer != null && isBackgroundPrepared) {
            try {
                if (mBackgroundPlayer.isPlaying()) {
                    mBackgroundPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Seeks when a media is loaded and returns true; otherwise the position is kept for when it
     * is prepared and false is returned.
     */
    public synchronized boolean seekTo(int msec) {
        if (isInPlaybackState()) {
            // Only the main player seeks; the background video loops on its own.
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
            return true;
        }
        // Example: seekTo(30000) while preparing returns false, and the prepared callback then
        // seeks to 30000.
        mSeekWhenPrepared = msec;
        return false;
    }

    public boolean isPlaying() {
        // Read once so a release on another thread cannot null it between the checks; a player in
        // a bad state reads as not playing.
        MediaPlayer player = mMediaPlayer;
        try {
            return player != null && isInPlaybackState() && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public int getCurrentPosition() {
        MediaPlayer player = mMediaPlayer;
        try {
            if (player != null && isInPlaybackState()) {
                return player.getCurrentPosition();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean isInPlaybackState() {
        // True in the prepared, playing, paused and completed states, with a player present.
        return mMediaPlayer != null
                && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    public int getmCurrentState() {
        return mCurrentState;
    }

    /**
     * Moves to the next audio track of the song (after the last comes the first). False when the
     * song has fewer than two audio tracks or nothing is loaded.
     */
    public synchronized boolean switchTrack() {
        // Clips set with isKaraokeSong false and songs with one audio track or none never switch.
        if (!isInPlaybackState() || !isTrackSwitchable || mAudioTracks.size() < 2 || isSwitchTrack) {
            return false;
        }
        isSwitchTrack = true;
        try {
            // mCurrentTrackIndex counts from 1, so it is also the list position of the next track.
            int next = mCurrentTrackIndex % mAudioTracks.size();
            mMediaPlayer.selectTrack(mAudioTracks.get(next));
            // Updated only when selectTrack did not throw, so a failure leaves the index as it
            // was.
            mCurrentTrackIndex = next + 1;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            isSwitchTrack = false;
        }
    }

    /**
     * True while a track switch is under way.
     */
    public boolean isSwitchTrack() {
        return isSwitchTrack;
    }

    /**
     * The audio track playing, counted from 1; 0 before a song is prepared or for a clip whose
     * tracks are not switched.
     */
    public int getCurrentTrackIndex() {
        return mCurrentTrackIndex;
    }

    /**
     * Called from the prepared callback, since getTrackInfo needs a prepared player.
     */
    private void loadAudioTracks(MediaPlayer mp) {
        mAudioTracks.clear();
        mCurrentTrackIndex = 0;
        if (!isTrackSwitchable) {
            return;
        }
        try {
            MediaPlayer.TrackInfo[] trackInfos = mp.getTrackInfo();
            if (trackInfos != null) {
                for (int i = 0; i < trackInfos.length; i++) {
                    if (trackInfos[i] != null
                            && trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        // The stored value is the position i in the track array, which is what
                        // selectTrack and getSelectedTrack use.
                        mAudioTracks.add(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The player starts on its default audio track; with several, find which one it is.
        mCurrentTrackIndex = 1;
        if (mAudioTracks.size() > 1) {
            try {
                // Example: tracks [1, 2] with track 2 selected give position 1 and index 2; a
                // selected track outside the list leaves 1.
                int position = mAudioTracks.indexOf(mp.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                if (position >= 0) {
                    mCurrentTrackIndex = position + 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DBLog.d(TAG, "audio tracks=" + mAudioTracks + " current=" + mCurrentTrackIndex);
    }

    /**
     * Sets the volume, in STREAM_MUSIC units: the system volume is full gain, 0 is silent.
     */
    public void setVolume(int volume) {
        // A fade in progress is stopped first so its next step does not override this volume.
        stopFadeIn();
        // Without an AudioManager the system volume counts as 0, which makes any positive volume
        // full gain.
        int systemVolume = mAudioManager != null ? mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
        float gain;
        if (volume <= 0) {
            gain = 0f;
        } else if (systemVolume <= 0 || volume >= systemVolume) {
            gain = 1f;
        } else {
            // Example: volume 6 with a system volume of 12 gives gain 0.5; volume 15 gives 1.
            gain = (float) volume / systemVolume;
        }
        applyGain(gain);
    }

    /**
     * Raises the volume step by step up to maxVolume (STREAM_MUSIC units, full gain at the end),
     * one step every FADE_IN_STEP_TIME ms; isFromZero starts from silence, else from the current
     * gain.
     */
    public void startFadeIn(boolean isFromZero, int maxVolume) {
        stopFadeIn();
        if (maxVolume <= 0) {
            // A maximum of 0 or less means full gain at once, with no steps.
            applyGain(1f);
            return;
        }
        mFadeMaxVolume = maxVolume;
        // Example: gain 0.5 with maxVolume 10 starts at 5 and takes five steps, 500 ms, to reach
        // full gain; from zero it takes ten steps.
        mFadeVolume = isFromZero ? 0 : Math.round(mVolumeGain * maxVolume);
        applyGain((float) mFadeVolume / mFadeMaxVolume);
        if (mFadeVolume < mFadeMaxVolume) {
            mHandler.postDelayed(mFadeInRunnable, FADE_IN_STEP_TIME);
        }
    }

    private final Runnable mFadeInRunnable = new Runnable() {
        @Override
        public void run() {
            mFadeVolume++;
            // Capped at 1 so the last step cannot go past full gain.
            applyGain(Math.min(1f, (float) mFadeVolume / mFadeMaxVolume));
            if (mFadeVolume < mFadeMaxVolume) {
                // Each step reposts itself on the main looper until the maximum is reached;
                // stopFadeIn removes the pending one.
                mHandler.postDelayed(this, FADE_IN_STEP_TIME);
            }
        }
    };

    private void stopFadeIn() {
        mHandler.removeCallbacks(mFadeInRunnable);
    }

    private void applyGain(float gain) {
        // Kept even without a player, but openVideo resets it to full gain for the next media; the
        // background player stays muted.
        mVolumeGain = gain;
        MediaPlayer player = mMediaPlayer;
        if (player != null) {
            try {
                player.setVolume(gain, gain);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(IPlayVideoListener listener) {
        mOnErrorListener = listener;
    }

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Callbacks from a player that has since been replaced or released are ignored.
            if (mp != mMediaPlayer) {
                return;
            }
            mCurrentState = STATE_PREPARED;
            // Tracks are read before the caller's listener so getCurrentTrackIndex is valid inside
            // it.
            loadAudioTracks(mp);
            // In audio mode the picture size comes from the background player instead.
            if (!isAudioMode) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                requestLayout();
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            // Read into a local because seekTo clears the field; the listener above runs before
            // this seek.
            int seekToPosition = mSeekWhenPrepared;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            // The second test skips the start when the listener already started playback.
            if (mTargetState == STATE_PLAYING && mCurrentState != STATE_PLAYING) {
                start();
            }
        }
    };

    private final MediaPlayer.OnPreparedListener mBackgroundPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp != mBackgroundPlayer) {
                return;
            }
            isBackgroundPrepared = true;
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            requestLayout();
            // Starts itself only when the main player already plays; otherwise start() starts it
            // later.
            if (mCurrentState == STATE_PLAYING) {
                mp.start();
            }
        }
    };

    private final MediaPlayer.OnErrorListener mBackgroundErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            DBLog.e(TAG, "background video error: " + what + "," + extra);
            // A failed background is dropped and the song plays on without a picture.
            if (mp == mBackgroundPlayer) {
                releaseBackground();
            }
            // Returning true marks the error handled, so MediaPlayer does not call a completion
            // listener for it.
            return true;
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Zero sizes, as from an audio-only main player, are ignored so they do not erase the
            // background's size.
            if (width > 0 && height > 0) {
                mVideoWidth = width;
                mVideoHeight = height;
                requestLayout();
            }
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp != mMediaPlayer) {
                return;
            }
            // A later start() plays the completed media again, since completed still counts as a
            // playback state.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            // The looping background would otherwise keep running after the song.
            pauseBackground();
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mp != mMediaPlayer) {
                return true;
            }
            DBLog.e(TAG, "error: " + what + "," + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            pauseBackground();
            if (mOnErrorListener != null) {
                mOnErrorListener.onErrorPlayVideo(mp);
            }
            // Handled here, so the player does not also report completion.
            return true;
        }
    };

    private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Only buffering start and end are passed on, both to the error listener; other infos
            // report unhandled.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onBufferingVideo(mp, what);
                }
                return true;
            }
            return false;
        }
    };

    private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            // Attached at once to whichever player is current, since the player may have been
            // opened before the surface existed.
            setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The media plays on without a picture until a surface is back.
            mSurfaceHolder = null;
            setDisplay(null);
        }
    };

    /**
     * Shows the video (the background video in audio mode) on the holder.
     */
    private synchronized void setDisplay(SurfaceHolder holder) {
        MediaPlayer player = isAudioMode ? mBackgroundPlayer : mMediaPlayer;
        if (player != null) {
            try {
                player.setDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Error listener that also receives buffering events; onErrorPlayVideo may get a released
     * player or null after a failed open.
     */
    public interface IPlayVideoListener {
        void onErrorPlayVideo(MediaPlayer mp);

        void onBufferingVideo(MediaPlayer mp, int what);
    }
}
