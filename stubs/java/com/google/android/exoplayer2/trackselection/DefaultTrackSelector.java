// Stand-in for ExoPlayer 2's DefaultTrackSelector (ExoPlayer is not served by any registry here).
// It is only made and handed to ExoPlayerFactory; the stand-in player has no tracks to select.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
