// Stand-in for the YouTube link extractor's VideoMeta (the extractor reads YouTube, a server that
// cannot be reached here). The project reads nothing from it.
package com.syvitro.playxone.widget.youtubeExtractor;

public class VideoMeta {

    private VideoMeta() {
    }
}
