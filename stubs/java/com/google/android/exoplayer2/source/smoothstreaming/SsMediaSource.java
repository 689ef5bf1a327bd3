// Stand-in for ExoPlayer 2's SsMediaSource (ExoPlayer is not served by any registry here): it loads
// nothing and keeps the Uri it was made for.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource implements MediaSource {

    private final Uri mUri;

    private SsMediaSource(Uri uri) {
        mUri = uri;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    public static final class Factory {

        public Factory(DefaultSsChunkSource.Factory chunkSourceFactory,
                DataSource.Factory manifestDataSourceFactory) {
        }

        public SsMediaSource createMediaSource(Uri uri) {
            return new SsMediaSource(uri);
        }
    }
}
