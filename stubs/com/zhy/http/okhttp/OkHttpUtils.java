// Replacement for okhttputils' OkHttpUtils (com.zhy:okhttputils, not served): shared OkHttp 3 client, request builders, main-thread delivery.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static volatile OkHttpUtils instance;
    private final OkHttpClient okHttpClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient client) {
        this.okHttpClient = client == null ? new OkHttpClient() : client;
    }

    /**
     * Installs the client that every later request uses.
     */
    public static OkHttpUtils initClient(OkHttpClient client) {
        // The instance is always replaced, whereas okhttputils keeps the first instance and
        // ignores any later client.
        synchronized (OkHttpUtils.class) {
            instance = new OkHttpUtils(client);
        }
        return instance;
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            initClient(null);
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Runs the callback's result delivery on the Android main thread.
     */
    public void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
