/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite.util.Log), which no registry serves.
 * Plain logging, handed on to android.util.Log.
 */
package com.couchbase.lite.util;

public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
