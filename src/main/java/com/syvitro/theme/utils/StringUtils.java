package com.syvitro.theme.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * String checks, URL coding, hashes and the compression used for the phone protocol.
 */
public class StringUtils {
    private static final String TAG = StringUtils.class.getSimpleName();

    // Anything but an ASCII letter, a digit or whitespace (so accented and Han letters count too).
    private static final Pattern SPECIAL_CHARACTER = Pattern.compile("[^A-Za-z0-9\\s]");
    /**
     * Without UNICODE_CHARACTER_CLASS, \s is only space, \t, \n, \x0B, \f and \r. A no-break space
     * does not match here and counts as special above.
     */
    private static final Pattern SPACE_CHARACTER = Pattern.compile("\\s");
    /**
     * An optional minus and digits only, so "+5", " 5" and "5.0" fail.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+");

    /**
     * Null or no characters; a blank string is not empty.
     */
    public static boolean isEmptyString(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * UTF-8 URL decoding; the input itself is returned when it cannot be decoded.
     */
    public static String urlDecodeString(String value) {
        if (value == null) return null;
        try {
            // A "+" becomes a space. A bad escape such as "%zz" throws IllegalArgumentException,
            // which the catch turns into the input itself.
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            DBLog.e(TAG, "urlDecodeString: " + e.getMessage());
            return value;
        }
    }

    /**
     * UTF-8 URL encoding; the input itself is returned when it cannot be encoded.
     */
    public static String urlEncodeString(String value) {
        if (value == null) return null;
        try {
            // Form encoding: a space becomes "+", not "%20".
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            DBLog.e(TAG, "urlEncodeString: " + e.getMessage());
            return value;
        }
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex characters.
     */
    public static String getMD5(String value) {
        return hash("MD5", value);
    }

    /**
     * SHA-256 of the UTF-8 bytes as 64 lower-case hex characters.
     */
    public static String SHA256(String value) {
        return hash("SHA-256", value);
    }

    private static String hash(String algorithm, String value) {
        // Null in gives null out, for both getMD5 and SHA256.
        if (value == null) return null;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] bytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Two digits per byte: 0x0a gives "0a" and 0xf0 gives "f0".
                builder.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            DBLog.e(TAG, "hash " + algorithm + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * True when the text has a character other than an ASCII letter, a digit or whitespace.
     */
    public static boolean isContainsSpecialCharacter(String value) {
        return value != null && SPECIAL_CHARACTER.matcher(value).find();
    }

    public static boolean isContainsSpaceCharacter(String value) {
        return value != null && SPACE_CHARACTER.matcher(value).find();
    }

    /**
     * True when any code point is a Han (CJK) ideograph.
     */
    public static boolean containsHanScript(String value) {
        if (value == null) return false;
        // Steps by code point, so a Han character outside the BMP (two chars) is tested whole.
        for (int i = 0; i < value.length(); ) {
            int codePoint = value.codePointAt(i);
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * True when Integer.parseInt accepts the text: digits with an optional leading minus, in int
     * range.
     */
    public static boolean isNumber(String value) {
        // The regex turns away non-numbers without an exception. parseInt then rejects values
        // outside int range, such as "2147483648".
        if (value == null || !NUMBER.matcher(value).matches()) return false;
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * GZIP of the UTF-8 bytes, then Base64 without line breaks; null for null.
     */
    public static String compress(String value) throws IOException {
        if (value == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // close, not flush, writes the GZIP trailer, so the bytes are read only after it.
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(value.getBytes(StandardCharsets.UTF_8));
        } finally {
            gzip.close();
        }
        // This is the package's own Base64: one line, with no breaks.
        return Base64.encode(out.toByteArray());
    }

    /**
     * Joins the items with the separator between them: {"3", "7"} and "|" give "3|7".
     */
    public static String appendStringArrays(String[] items, String separator) {
        if (items == null) return null;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            // The separator goes only between items. One item gives that item alone, an empty
            // array gives "", and a null item appends "null".
            if (i > 0) builder.append(separator);
            builder.append(items[i]);
        }
        return builder.toString();
    }

    /**
     * The last segment of the path, extension included: "/hdd/songs/abc.mp4" gives "abc.mp4".
     */
    public static String getFileNameFromPath(String path) {
        if (path == null) return null;
        int index = path.lastIndexOf('/');
        // With no '/', the whole path comes back. A trailing '/' gives "".
        return index >= 0 ? path.substring(index + 1) : path;
    }
}
