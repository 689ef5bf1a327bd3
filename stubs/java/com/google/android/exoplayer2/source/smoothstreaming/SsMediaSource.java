// Stand-in for ExoPlayer 2's SsMediaSource (ExoPlayer is not served by any registry here).
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource extends BaseMediaSource {

    private SsMediaSource(Uri uri) {
        super(uri);
    }

    public static final class Factory {

        /**
         * Both factories are ignored, unlike ExoPlayer, which loads the manifest through them.
         */
        public Factory(DefaultSsChunkSource.Factory chunkSourceFactory,
                DataSource.Factory manifestDataSourceFactory) {
        }

        public SsMediaSource createMediaSource(Uri uri) {
            return new SsMediaSource(uri);
        }
    }
}
