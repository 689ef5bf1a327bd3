package com.syvitro.theme.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen size and dp conversion.
 */
public class ResolutionUtils {

    /**
     * The full display size in pixels: {width, height}.
     */
    public static int[] getDeviceResolution(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bars, unlike getMetrics, so this is the whole panel.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static float convertDpToPixel(Context context, float dp) {
        // dp times density: 10 dp at density 2.0 gives 20.0 px, unrounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
