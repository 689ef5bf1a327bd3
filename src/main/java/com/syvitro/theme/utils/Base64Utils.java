package com.syvitro.theme.utils;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 text on one line, as the phone protocol sends it.
 */
public class Base64Utils {
    private static final String TAG = Base64Utils.class.getSimpleName();

    public static String encode(String text) {
        if (text == null) return null;
        return Base64.encode(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The decoded UTF-8 text; null (or empty) when the input is not Base64.
     */
    public static String decode(String base64) {
        if (base64 == null) return null;
        try {
            // DEFAULT decoding skips line breaks, so wrapped and one-line input both decode.
            byte[] data = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
            // Bytes that are not valid UTF-8 become replacement characters, not an error.
            return new String(data, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            DBLog.e(TAG, "decode: " + e.getMessage());
            return null;
        }
    }
}
