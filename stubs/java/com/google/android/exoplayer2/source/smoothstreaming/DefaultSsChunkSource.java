// Stand-in for ExoPlayer 2's DefaultSsChunkSource (ExoPlayer is not served by any registry here).
// Only its Factory is made, to be handed to the media source factory; nothing is loaded.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource {

    private DefaultSsChunkSource() {
    }

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
