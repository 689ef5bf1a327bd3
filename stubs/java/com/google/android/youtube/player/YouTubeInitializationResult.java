// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (the API's jar is not
// served by any registry here). The only result the stand-in gives: the YouTube service is not
// on the box.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
