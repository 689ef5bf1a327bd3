package com.syvitro.theme.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP GETs: a response body as text, or a file saved to a folder. Nothing here throws;
 * a failed request gives null (or false).
 */
public class DownloadUtils {
    private static final String TAG = DownloadUtils.class.getSimpleName();
    /**
     * In milliseconds: 15 s to connect and 30 s per read. The read timeout applies to each read,
     * so a large body may take longer in total.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * The body of a successful GET as UTF-8 text, or null.
     */
    public static String downloadString(String url) {
        return getString(url, null);
    }

    public static String download(String url) {
        return getString(url, null);
    }

    /**
     * Like downloadString, asking the server for JSON.
     */
    public static String getJsonFromServer(String url) {
        return getString(url, "application/json");
    }

    /**
     * Saves the body of a successful GET as dirPath/fileName (the folder is created if needed);
     * a partial file is removed. Returns true when the whole file was written.
     */
    public static boolean downloadImg(String dirPath, String fileName, String url) {
        HttpURLConnection connection = null;
        File file = null;
        try {
            connection = open(url, null);
            // Only 200 counts. A redirect that is not followed, such as http to https, returns 3xx
            // and fails here.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DBLog.e(TAG, "downloadImg " + url + ": HTTP " + connection.getResponseCode());
                return false;
            }
            File dir = new File(dirPath);
            if (!dir.exists()) {
                // The result of mkdirs is not checked. A missing folder shows up as
                // FileNotFoundException below and ends in the catch.
                dir.mkdirs();
            }
            // An existing file with this name is overwritten.
            file = new File(dir, fileName);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                copy(in, out);
            } finally {
                // A close that throws also ends in the catch, so the file is removed.
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            DBLog.e(TAG, "downloadImg " + url + ": " + e.getMessage());
            // file is set only after the 200 check, so an earlier failure deletes nothing.
            if (file != null && file.exists()) {
                file.delete();
            }
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String getString(String url, String accept) {
        HttpURLConnection connection = null;
        try {
            connection = open(url, accept);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                DBLog.e(TAG, "GET " + url + ": HTTP " + code);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                // UTF-8 is assumed, whatever charset the Content-Type names.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            DBLog.e(TAG, "GET " + url + ": " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                // disconnect runs on every path, including the early return on an HTTP error.
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, String accept) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestMethod("GET");
        // Accept is sent only when given; otherwise the connection's defaults apply.
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        return connection;
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Neither stream is closed here; the caller owns both.
        out.flush();
    }
}
