// Stand-in for ExoPlayer 2's ExoPlaybackException (ExoPlayer is not served by any registry here):
// the error handed to Player.EventListener.onPlayerError, whose type KaraokeActivity switches on.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public Exception getRendererException() {
        return (Exception) getCause();
    }

    public IOException getSourceException() {
        return (IOException) getCause();
    }

    public RuntimeException getUnexpectedException() {
        return (RuntimeException) getCause();
    }
}
