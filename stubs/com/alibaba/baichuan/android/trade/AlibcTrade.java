// Stand-in for the Taobao (Baichuan) trade pages: no Taobao app and no Taobao service here, so a page opens nothing and the callback hears why.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {
    // Code reported when the page cannot be opened.
    private static final int CODE_CANNOT_OPEN = -1;

    public static void show(Activity activity, AlibcBasePage page, AlibcShowParams showParams,
                            AlibcTaokeParams taokeParams, Map<String, String> trackParams,
                            final AlibcTradeCallback callback) {
        // Every argument but the callback is ignored, unlike Baichuan's AlibcTrade.show, which
        // uses them to open and track the page.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(CODE_CANNOT_OPEN, "无法打开淘宝页面：未安装手机淘宝，且无法连接淘宝");
            }
        });
    }
}
