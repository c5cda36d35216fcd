/*
 * Shows a short toast through the application context, always from the main thread.
 */
package com.tormeria.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tormeria.BaseApplication;

public class ToastUtil {

    /**
     * Shows a short toast on the application context; from another thread it is posted to the
     * main thread. An empty message shows nothing.
     */
    public static void show(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // On a thread without a looper, myLooper() is null, which also fails this test and takes
        // the posting path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            // msg is final so the posted Runnable can capture it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApplication.appContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
