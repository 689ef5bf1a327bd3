// Stand-in for ExoPlayer 2's MediaSource (ExoPlayer is not served by any registry here). The
// sources load nothing; each keeps the Uri it was made for, which SimpleExoPlayer reads.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    Uri getUri();
}
