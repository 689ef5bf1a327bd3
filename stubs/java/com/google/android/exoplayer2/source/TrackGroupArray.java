// Stand-in for ExoPlayer 2's TrackGroupArray (ExoPlayer is not served by any registry here). The
// project only names it as a parameter of Player.EventListener.onTracksChanged.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    private TrackGroupArray() {
    }
}
