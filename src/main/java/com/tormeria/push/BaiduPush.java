/*
 * Static entry points for push registration; only bind and uploadPushToken contain statements, and
 * the other methods return at once.
 */
package com.tormeria.push;

import android.content.Context;
import android.text.TextUtils;

import com.tormeria.data.cache.AppCache;
import com.tormeria.util.ToastUtil;

/**
 * 百度推送实现类
 */
public class BaiduPush {
    /**
     * 应用初始化
     *
     * @param context
     */
    public static void appCreateInit(Context context) {
    }

    /**
     * 设置tag
     * @param context
     * @param tags
     */
    public static void setTags(Context context, String[] tags) {
    }

    /**
     * 进行绑定
     *
     * @param context
     * @param bindid
     */
    public static void bind(Context context, String bindid) {
        // An empty or null id shows a toast and returns.
        if (TextUtils.isEmpty(bindid)) {
            ToastUtil.show("未绑定推送KEY");
            return;
        }
    }

    public static void unBindForApp(Context context) {

    }

    public static void uploadPushToken() {
        String pushToken = AppCache.getInstance().getBaiduPush();
        // The cached value is examined only when it contains a comma; it is then split at the
        // commas, and the first two fields are checked.
        if (!TextUtils.isEmpty(pushToken) && pushToken.contains(",")) {
            String[] item = pushToken.split(",");
            if (!TextUtils.isEmpty(item[0])) {
                TextUtils.isEmpty(item[1]);
            }
        }


    }

}
