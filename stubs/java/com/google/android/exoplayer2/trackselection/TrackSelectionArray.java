// Stand-in for ExoPlayer 2's TrackSelectionArray (ExoPlayer is not served by any registry here).
// The project only names it as a parameter of Player.EventListener.onTracksChanged.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    private TrackSelectionArray() {
    }
}
