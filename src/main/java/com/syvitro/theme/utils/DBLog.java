package com.syvitro.theme.utils;

import android.util.Log;

/**
 * Log.d / Log.e behind one debug switch. A null message is logged as "null".
 */
public class DBLog {
    /**
     * Off by default: d and e log nothing until setDebug(true) is called.
     */
    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
