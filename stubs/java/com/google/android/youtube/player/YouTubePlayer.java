// Stand-in for the YouTube Android Player API's YouTubePlayer (the API's jar is not served by any
// registry here, and the YouTube service it binds to is not on the box). Only the types and
// members the project calls; no player is ever handed out, as initialization always fails.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    void play();

    void pause();

    void setPlayerStyle(PlayerStyle style);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    interface Provider {

        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    interface PlayerStateChangeListener {

        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {

        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    /**
     * Only CHROMELESS exists in this stub; the real enum also has DEFAULT and MINIMAL.
     */
    enum PlayerStyle {
        CHROMELESS
    }

    enum ErrorReason {
        UNKNOWN,
        USER_DECLINED_HIGH_BANDWIDTH,
        USER_DECLINED_RESTRICTED_CONTENT,
        INTERNAL_ERROR,
        NETWORK_ERROR,
        NOT_PLAYABLE,
        PLAYER_VIEW_NOT_VISIBLE,
        PLAYER_VIEW_TOO_SMALL,
        UNAUTHORIZED_OVERLAY,
        UNEXPECTED_SERVICE_DISCONNECTION
    }
}
