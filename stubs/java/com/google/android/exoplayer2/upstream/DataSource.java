// Stand-in for ExoPlayer 2's DataSource (ExoPlayer is not served by any registry here). The
// stand-in sources load nothing, so a factory is only made and handed on.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
