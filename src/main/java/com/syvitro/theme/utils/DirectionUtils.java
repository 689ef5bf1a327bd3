package com.syvitro.theme.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Moves from one screen to another with a slide animation.
 */
public class DirectionUtils {

    /**
     * Starts the intent with the given enter and exit animations, then closes the current screen
     * when finishCurrent is true.
     */
    public static void changeActivity(Activity activity, int enterAnim, int exitAnim, boolean finishCurrent, Intent intent) {
        activity.startActivity(intent);
        // overridePendingTransition must come right after startActivity to apply to this
        // transition.
        activity.overridePendingTransition(enterAnim, exitAnim);
        if (finishCurrent) {
            activity.finish();
        }
    }
}
