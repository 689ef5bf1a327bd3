package com.syvitro.theme.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Whole-file UTF-8 text from the assets or from a folder (the HDD's data folders).
 */
public class IOUtils {
    private static final String TAG = IOUtils.class.getSimpleName();

    /**
     * The asset's text, or null when it cannot be read.
     */
    public static String readStringFromAssets(Context context, String assetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return readAll(in);
        } catch (Exception e) {
            DBLog.e(TAG, "readStringFromAssets " + assetPath + ": " + e.getMessage());
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The file's text, or null when it is absent or cannot be read.
     */
    public static String readString(String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        // isFile is false both for a missing path and for a folder, so both give null without a
        // log.
        if (!file.isFile()) return null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readAll(in);
        } catch (Exception e) {
            DBLog.e(TAG, "readString " + file.getAbsolutePath() + ": " + e.getMessage());
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Creates the folder if needed and replaces the file with the text.
     */
    public static void writeString(String dirPath, String fileName, String content) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // The result of mkdirs is not checked. A folder that could not be made shows up as a
            // failed open below.
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so no old bytes remain after the new
            // end.
            out = new FileOutputStream(new File(dir, fileName));
            // Null content leaves an empty file, not a missing one.
            out.write(content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (Exception e) {
            DBLog.e(TAG, "writeString " + dirPath + "/" + fileName + ": " + e.getMessage());
        } finally {
            close(out);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Bytes are decoded only after all are read, so a multi-byte character split across two
        // reads stays whole.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // A close failure is printed, not thrown, so it never replaces the result or the
                // first error.
                e.printStackTrace();
            }
        }
    }
}
