/*
 * A lazily created singleton that sends GET requests on ClientBuilder's shared client, so they get
 * the same timeouts, cookies and address rewriting as the Retrofit calls.
 */
package com.melnetia.smallDvr.http.app;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 项目名称：smallDvr
 * 类描述：简单的 OkHttp GET 请求，回调在 OkHttp 的后台线程
 */
public class OkHttpManager {

    private static OkHttpManager instance;
    private final OkHttpClient client;

    private OkHttpManager() {
        client = ClientBuilder.getClient();
    }

    public static synchronized OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    /**
     * GET 请求
     */
    public void getPaires(String url, Callback callback) {
        // Request.Builder.url throws IllegalArgumentException for a malformed URL before anything
        // is queued. enqueue itself returns at once.
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(callback);
    }
}
