// Stand-in for ExoPlayer 2's PlayerView (ExoPlayer is not served by any registry here): a
// FrameLayout from the layout that holds the player. The stand-in player renders no picture and
// the view shows no playback controls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {

    private Player mPlayer;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayer(Player player) {
        mPlayer = player;
    }

    /** There is no controller to hide. */
    public void hideController() {
    }
}
