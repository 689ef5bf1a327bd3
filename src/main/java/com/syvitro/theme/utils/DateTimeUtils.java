package com.syvitro.theme.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and formatting with a fixed (US) locale.
 */
public class DateTimeUtils {
    private static final String TAG = DateTimeUtils.class.getSimpleName();

    /**
     * The date the text gives in the pattern, or null when it cannot be parsed.
     */
    public static Date getDateFromString(String value, String pattern) {
        if (value == null || pattern == null) return null;
        try {
            // A new SimpleDateFormat per call, because the class is not thread-safe. parse reads
            // from the start of the text and ignores anything after the match.
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (Exception e) {
            DBLog.e(TAG, "getDateFromString: " + e.getMessage());
            return null;
        }
    }

    public static String convertDateToString(Date date, String pattern) {
        if (date == null || pattern == null) return null;
        // Locale.US keeps digits and month names the same on every device locale.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
