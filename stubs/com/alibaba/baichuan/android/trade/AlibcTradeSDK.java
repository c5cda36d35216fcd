// Stand-in for the Taobao (Baichuan) trade SDK set-up: no Taobao service here; init succeeds and the settings are dropped.
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

public class AlibcTradeSDK {
    /** Reports success on the main thread, as the SDK does once it is ready. */
    public static void asyncInit(Application application, final AlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /**
     * These setters ignore their values, unlike Baichuan, where they set how later trade pages
     * open and are attributed.
     */
    public static void setISVCode(String code) {
    }

    public static void setShouldUseAlipay(boolean use) {
    }

    public static void setChannel(String type, String name) {
    }

    public static void setSyncForTaoke(boolean sync) {
    }

    public static void setISVVersion(String version) {
    }

    public static void setTaokeParams(AlibcTaokeParams params) {
    }

    public static void destory() {
    }
}
