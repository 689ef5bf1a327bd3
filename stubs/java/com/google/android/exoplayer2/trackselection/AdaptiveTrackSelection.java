// Stand-in for ExoPlayer 2's AdaptiveTrackSelection (ExoPlayer is not served by any registry
// here). Only its Factory is made, to be handed to DefaultTrackSelector; the stand-in player has
// no tracks to select.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
