/*
 * Shares one OkHttpClient, and so one connection pool, between a queued GET and blocking
 * byte-range GETs.
 */
package com.renrafen.callerlive.download.http;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp access of the download engine: a plain GET (the caller reads Content-Length) and
 * blocking ranged GETs.
 */
public class HttpManager {

    private static final HttpManager sManager = new HttpManager();

    private final OkHttpClient mClient = new OkHttpClient();

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return sManager;
    }

    public void asyncRequest(String url, Callback callback) {
        // Returns at once; OkHttp runs the callback on its own thread, not on the caller's.
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * Bytes start to end inclusive; null when the server can't be reached.
     */
    public Response syncRequestByRange(String url, long start, long end) {
        // For example, start 0 and end 1023 send "bytes=0-1023", which asks for 1024 bytes.
        Request request = new Request.Builder().url(url)
                .header("Range", "bytes=" + start + "-" + end)
                .build();
        try {
            // A response with any status is returned, not only 206; the caller must check the
            // status and close the response.
            return mClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
