// Stand-in for ExoPlayer 2's BaseMediaSource (ExoPlayer is not served by any registry here): the
// sources load nothing; each keeps the Uri it was made for.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public abstract class BaseMediaSource implements MediaSource {

    private final Uri mUri;

    protected BaseMediaSource(Uri uri) {
        mUri = uri;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }
}
