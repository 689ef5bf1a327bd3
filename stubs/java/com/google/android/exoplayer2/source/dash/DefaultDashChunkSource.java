// Stand-in for ExoPlayer 2's DefaultDashChunkSource (ExoPlayer is not served by any registry here).
// Only its Factory is made, to be handed to the media source factory; nothing is loaded.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {

    private DefaultDashChunkSource() {
    }

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
