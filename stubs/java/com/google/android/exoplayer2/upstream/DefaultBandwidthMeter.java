// Stand-in for ExoPlayer 2's DefaultBandwidthMeter (ExoPlayer is not served by any registry
// here). Nothing is transferred by the stand-in player, so there is nothing to measure.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
