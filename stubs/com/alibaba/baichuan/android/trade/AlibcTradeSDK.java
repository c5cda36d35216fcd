// Stand-in for the Taobao (Baichuan) trade SDK set-up: no Taobao service here; init succeeds and the settings are kept.
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

public class AlibcTradeSDK {
    private static boolean initialized;
    private static String isvCode;
    private static boolean shouldUseAlipay;
    private static String channelType;
    private static String channelName;
    private static boolean syncForTaoke;
    private static String isvVersion;
    private static AlibcTaokeParams taokeParams;

    /** Reports success on the main thread, as the SDK does once it is ready. */
    public static void asyncInit(Application application, final AlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    public static void setISVCode(String code) {
        isvCode = code;
    }

    public static void setShouldUseAlipay(boolean use) {
        shouldUseAlipay = use;
    }

    public static void setChannel(String type, String name) {
        channelType = type;
        channelName = name;
    }

    public static void setSyncForTaoke(boolean sync) {
        syncForTaoke = sync;
    }

    public static void setISVVersion(String version) {
        isvVersion = version;
    }

    public static void setTaokeParams(AlibcTaokeParams params) {
        taokeParams = params;
    }

    public static void destory() {
        initialized = false;
    }
}
