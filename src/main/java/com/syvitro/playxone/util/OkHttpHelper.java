package com.syvitro.playxone.util;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Asynchronous GETs on one shared OkHttpClient. Redirects are followed (OkHttp's default), so a
 * callback can read the final URL from response.request().url().
 */
public class OkHttpHelper {
    /**
     * One client for all calls, so its connection pool and threads are shared.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * The callback runs on an OkHttp thread.
     */
    public static void doGet(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        CLIENT.newCall(request).enqueue(callback);
    }
}
