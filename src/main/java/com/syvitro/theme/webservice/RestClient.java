/*
 * Performs a single blocking HTTP call to the URL given at construction and keeps the response
 * body as a UTF-8 string. Set the JSON body first, then call excute, then read getResponse. Each
 * excute overwrites the stored response, so one instance can be reused for repeated calls to the
 * same URL.
 */
package com.syvitro.theme.webservice;

import com.syvitro.theme.utils.DBLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * One HTTP request with an optional JSON body; after excute the response body is in getResponse.
 */
public class RestClient {
    public static final String TAG = RestClient.class.getSimpleName();
    /**
     * Both timeouts are in milliseconds: 15 s to connect and 30 s of silence while reading.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    public enum RequestMethod {
        GET, POST
    }

    private final String mUrl;
    private String mJsonBody;
    private String mResponse;

    public RestClient(String url) {
        mUrl = url;
    }

    public void setJsonBody(String json) {
        mJsonBody = json;
    }

    /**
     * Sends the request (POST with the JSON body as application/json) and keeps the response
     * body, error responses included. With isGzip the response is asked for and read as GZIP.
     */
    public void excute(RequestMethod method, boolean isGzip) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("Accept", "application/json");
            if (isGzip) {
                connection.setRequestProperty("Accept-Encoding", "gzip");
            }

            if (method == RequestMethod.POST) {
                // A null body is sent as an empty one. The length is counted in UTF-8 bytes, not
                // characters, so "é" counts as two.
                byte[] body = (mJsonBody == null ? "" : mJsonBody).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // Fixed-length mode sends a Content-Length header instead of chunking or
                // buffering. It has to be set before getOutputStream is called.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            // getResponseCode sends the request and reads the status line. For 4xx and 5xx,
            // getInputStream would throw, so the error stream is read instead.
            int responseCode = connection.getResponseCode();
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // When there is no body to read, the stored response is reset to null and the call
            // returns without logging.
            if (in == null) {
                mResponse = null;
                return;
            }
            // The body is unzipped only when the server labels it gzip. A plain body is read as it
            // is, even if gzip was requested.
            if (isGzip && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                mResponse = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
            DBLog.d(TAG, method + " " + mUrl + " -> " + responseCode);
        } finally {
            connection.disconnect();
        }
    }

    public String getResponse() {
        return mResponse;
    }
}
