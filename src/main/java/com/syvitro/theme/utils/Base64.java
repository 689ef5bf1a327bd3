package com.syvitro.theme.utils;

/**
 * Standard Base64 ('+', '/', '=' padding) on one line, with no line breaks.
 */
public class Base64 {

    public static String encode(byte[] data) {
        if (data == null) return null;
        // NO_WRAP leaves out the line breaks that DEFAULT inserts every 76 characters.
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
