// Stand-in for ExoPlayer 2's PlaybackParameters (ExoPlayer is not served by any registry here).
// The project only names it as the parameter of Player.EventListener.onPlaybackParametersChanged.
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    private PlaybackParameters() {
    }
}
