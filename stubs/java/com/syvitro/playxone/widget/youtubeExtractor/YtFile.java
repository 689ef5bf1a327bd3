// Stand-in for the YouTube link extractor's YtFile (the extractor reads YouTube, a server that
// cannot be reached here): one stream link and its format.
package com.syvitro.playxone.widget.youtubeExtractor;

public class YtFile {

    private final Format mFormat;
    private final String mUrl;

    YtFile(Format format, String url) {
        mFormat = format;
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public Format getFormat() {
        return mFormat;
    }
}
