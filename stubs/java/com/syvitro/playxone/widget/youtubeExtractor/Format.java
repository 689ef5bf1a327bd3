// Stand-in for the YouTube link extractor's Format (the extractor reads YouTube, a server that
// cannot be reached here): the frame height of a stream.
package com.syvitro.playxone.widget.youtubeExtractor;

public class Format {

    private final int mHeight;

    Format(int height) {
        mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }
}
