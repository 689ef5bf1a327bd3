// Stand-in for ExoPlayer 2's Timeline (ExoPlayer is not served by any registry here). The project
// only receives it in Player.EventListener.onTimelineChanged and reads nothing from it.
package com.google.android.exoplayer2;

public final class Timeline {

    Timeline() {
    }
}
