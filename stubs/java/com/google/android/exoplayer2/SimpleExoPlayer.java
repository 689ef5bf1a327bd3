// Stand-in for ExoPlayer 2's SimpleExoPlayer (ExoPlayer is not served by any registry here). A
// plain player with no decoder or renderer: it keeps the media source, play-when-ready and the
// position, and tells its listeners, on the main looper, the state changes the project reacts to.
// A local file plays for the duration MediaMetadataRetriever reads from it and then ends; a
// missing local file is a source error; a remote stream, whose length is not read here, stays
// ready until it is stopped or released.
package com.google.android.exoplayer2;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private static final long DURATION_UNKNOWN = -1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> mListeners = new CopyOnWriteArrayList<>();

    private MediaSource mMediaSource;
    private boolean mPlayWhenReady;
    private int mPlaybackState = STATE_IDLE;
    /** Position in ms at the uptime mPositionTime; it advances only while playing. */
    private long mPosition;
    private long mPositionTime;
    private long mDuration = DURATION_UNKNOWN;

    private final Runnable mEndRunnable = new Runnable() {
        @Override
        public void run() {
            mPosition = mDuration;
            setState(STATE_ENDED);
        }
    };

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        mListeners.add(listener);
    }

    /**
     * Buffering starts now; the listeners hear it, then the timeline and ready (or the source
     * error), from the main looper.
     */
    public void prepare(MediaSource mediaSource) {
        mHandler.removeCallbacksAndMessages(null);
        mMediaSource = mediaSource;
        mDuration = DURATION_UNKNOWN;
        mPosition = 0;
        mPositionTime = SystemClock.uptimeMillis();
        mPlaybackState = STATE_BUFFERING;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onSourceLoaded();
            }
        });
    }

    private void onSourceLoaded() {
        notifyStateChanged();
        Uri uri = mMediaSource.getUri();
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(String.valueOf(uri.getPath()));
            if (!file.isFile()) {
                setState(STATE_IDLE);
                ExoPlaybackException error = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE,
                        new FileNotFoundException(file.getPath()));
                for (Player.EventListener listener : mListeners) {
                    listener.onPlayerError(error);
                }
                return;
            }
            mDuration = readDuration(file);
        }
        Timeline timeline = new Timeline();
        for (Player.EventListener listener : mListeners) {
            listener.onTimelineChanged(timeline, null, TIMELINE_CHANGE_REASON_PREPARED);
        }
        setState(STATE_READY);
    }

    private static long readDuration(File file) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(file.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? DURATION_UNKNOWN : Long.parseLong(duration);
        } catch (IOException | RuntimeException e) {
            return DURATION_UNKNOWN;
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        syncPosition();
        mPlayWhenReady = playWhenReady;
        scheduleEnd();
        notifyStateChanged();
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public int getPlaybackState() {
        return mPlaybackState;
    }

    public long getCurrentPosition() {
        long position = mPosition;
        if (isAdvancing()) {
            position += SystemClock.uptimeMillis() - mPositionTime;
        }
        return mDuration == DURATION_UNKNOWN ? position : Math.min(position, mDuration);
    }

    /**
     * No listener hears onPositionDiscontinuity or onSeekProcessed here, unlike ExoPlayer, which
     * reports both after a seek.
     */
    public void seekTo(long positionMs) {
        mPosition = positionMs;
        mPositionTime = SystemClock.uptimeMillis();
        // From ended this goes straight to ready, where ExoPlayer passes through buffering first.
        if (mPlaybackState == STATE_ENDED) {
            setState(STATE_READY);
        } else {
            scheduleEnd();
        }
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        setState(STATE_IDLE);
    }

    /** A released player keeps answering its getters and setters but tells nobody anything. */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
        syncPosition();
        mPlaybackState = STATE_IDLE;
    }

    private boolean isAdvancing() {
        return mPlayWhenReady && mPlaybackState == STATE_READY;
    }

    private void syncPosition() {
        mPosition = getCurrentPosition();
        mPositionTime = SystemClock.uptimeMillis();
    }

    private void scheduleEnd() {
        mHandler.removeCallbacks(mEndRunnable);
        if (isAdvancing() && mDuration != DURATION_UNKNOWN) {
            mHandler.postDelayed(mEndRunnable, Math.max(0, mDuration - mPosition));
        }
    }

    private void setState(int playbackState) {
        syncPosition();
        mPlaybackState = playbackState;
        scheduleEnd();
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        for (Player.EventListener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, mPlaybackState);
        }
    }
}
