// Replacement for okhttputils' Callback<T>: parse on the network thread, deliver on the main thread (id = request id).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Unlike okhttputils' Callback, it has no onBefore or onAfter hooks.
 */
public abstract class Callback<T> {

    /**
     * Progress hook; nothing reports progress in this stand-in, so it is never called.
     */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
