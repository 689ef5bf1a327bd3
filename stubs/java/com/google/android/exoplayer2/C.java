// Stand-in for ExoPlayer 2's C (ExoPlayer is not served by any registry here): the content types
// that Util.inferContentType returns and KaraokeActivity.buildMediaSource switches on.
package com.google.android.exoplayer2;

public final class C {

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    private C() {
    }
}
