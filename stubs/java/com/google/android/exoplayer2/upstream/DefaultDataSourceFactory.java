// Stand-in for ExoPlayer 2's DefaultDataSourceFactory (ExoPlayer is not served by any registry
// here). The stand-in sources load nothing, so it is only made and handed on.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
    }
}
