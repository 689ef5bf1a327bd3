// Stand-in for the YouTube link extractor (it reads the stream links from YouTube, a server that
// cannot be reached here). It finds no streams: onExtractionComplete(null, null) comes from the
// main looper, as the extractor's answer does when YouTube cannot be read, so the callers take
// their server fallback.
package com.syvitro.playxone.widget.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public abstract class YouTubeExtractor {

    public YouTubeExtractor(Context context) {
    }

    /** ytFiles is null when no stream was found. */
    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onExtractionComplete(null, null);
            }
        });
    }
}
