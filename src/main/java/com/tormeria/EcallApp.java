package com.tormeria;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.tormeria.activity.LinphoneHelper;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpRequest;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.ClipboardUtil;
import com.tormeria.util.FlexibleRoundedBitmapDisplayer;
import com.tormeria.util.LocationUtil;
import com.tormeria.util.Log;
import com.tormeria.util.PrefersUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EcallApp extends BaseApplication {
    /**
     * Placeholder shown while loading, for empty URIs and on failure; RGB_565 uses 2 bytes per
     * pixel instead of 4 and drops alpha.
     */
    public static DisplayImageOptions shopOption = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_normal)
            .showImageForEmptyUri(R.drawable.img_normal)
            .showImageOnFail(R.drawable.img_normal)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(100))
            .build();
    /**
     * Same settings as shopOption, with the avatar drawable as placeholder.
     */
    public static DisplayImageOptions avatarOption = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.avatar)
            .showImageForEmptyUri(R.drawable.avatar)
            .showImageOnFail(R.drawable.avatar)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(100))
            .build();
    public static DisplayImageOptions roundedOption = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_normal)
            .showImageForEmptyUri(R.drawable.img_normal)
            .showImageOnFail(R.drawable.img_normal)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FlexibleRoundedBitmapDisplayer(10, 3))
            .build();


    /**
     * No placeholder drawables are set here, unlike the options above; corners rounded by 30.
     */
    public static DisplayImageOptions roundedNoImgOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(30))
            .build();

    /**
     * Cached, RGB_565 options with no placeholders and no custom displayer.
     */
    public static DisplayImageOptions noImgOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public static DisplayImageOptions nearbySellerOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(5))
            .build();


    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is configured first so that failures in the initialisation steps after
        // it can be reported.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setAppChannel(getPackageName() + "_" + AppInfoUtil.getInstance().getAppName() + "_" + AppInfoUtil.getInstance().getAppId());
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                // Adds the X5 WebView crash details to every crash report.
                map.put("x5crashInfo", WebView.getCrashExtraMessage(BaseApplication.appContext));
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        });
        // The third argument is Bugly's debug flag, taken from Log.isDisAbledLog().
        CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", Log.isDisAbledLog(), strategy);
        // Reports are keyed as account_appId.
        CrashReport.setUserId(UserDataCache.getInstance().getAccount() + "_" + AppInfoUtil.getInstance().getAppId());
        // Every request built through HttpRequest gets its common parameters and signature from
        // HttpBaseParams.
        HttpRequest.getInstance().setHttpBaseParams(new HttpBaseParams());

        LinphoneHelper.init(this);

        LocationUtil.getInstance().uploadLocation();
        // Initialisation is asynchronous, so the trade settings below apply only once onSuccess
        // runs.
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                // The ISV code is set only for a non-empty phone; getUserInfo().user must be
                // non-null here.
                if (!TextUtils.isEmpty(UserDataCache.getInstance().getUserInfo().user.phone)) {
                    AlibcTradeSDK.setISVCode(UserDataCache.getInstance().getUserInfo().user.phone);
                }
                AlibcTradeSDK.setShouldUseAlipay(true);
                // Also registers the taoke parameters with the SDK as a side effect.
                EcallApp.buildAlibcTaokeParams();
                String channel = AppInfoUtil.getInstance().getAppName() + "_" + AppInfoUtil.getInstance().getAppId() + "_" + AppInfoUtil.getInstance().getOemId();
                AlibcTradeSDK.setChannel("0", channel);
                AlibcTradeSDK.setSyncForTaoke(true);
                AlibcTradeSDK.setISVVersion(AppInfoUtil.getInstance().getVersionName());
            }

            @Override
            public void onFailure(int code, String msg) {
                // The failure code and message are only shown to the user, and nothing retries.
                Toast.makeText(BaseApplication.appContext, "初始化失败," + "错误码=" + code + " / 错误消息=" + msg, Toast.LENGTH_SHORT).show();
            }
        });
        QbSdk.initX5Environment(getApplicationContext(), null);
        ClipboardUtil.init(this);
    }

    /**
     * Reads pid, adzone id and app key from preferences, falling back to the placeholder defaults.
     * The pid also serves as unionId. The result replaces the SDK's global taoke parameters.
     */
    public static AlibcTaokeParams buildAlibcTaokeParams() {
        String tk_pid = PrefersUtil.getSingle().getStrValue("tk_pid", "YOUR_TAOKE_PID");
        String adzoneid = PrefersUtil.getSingle().getStrValue("tk_adzoneid", "YOUR_ADZONE_ID");
        String taokeAppkey = PrefersUtil.getSingle().getStrValue("tk_Appkey", "YOUR_TAOKE_APPKEY");
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams();
        alibcTaokeParams.pid = tk_pid;
        alibcTaokeParams.unionId = tk_pid;
        alibcTaokeParams.adzoneid = adzoneid;
        alibcTaokeParams.extraParams = new HashMap();
        alibcTaokeParams.extraParams.put("isv_code", UserDataCache.getInstance().getUserInfo().user.phone);
        alibcTaokeParams.extraParams.put("taokeAppkey", taokeAppkey);
        AlibcTradeSDK.setTaokeParams(alibcTaokeParams);
        return alibcTaokeParams;
    }

    /**
     * Like buildAlibcTaokeParams, but a null or empty adzoneid falls back to the stored one. This
     * also replaces the SDK's global taoke parameters.
     */
    public static AlibcTaokeParams buildNewAlibcTaokeParams(String adzoneid) {
        String tk_pid = PrefersUtil.getSingle().getStrValue("tk_pid", "YOUR_TAOKE_PID");
        String defaultAdzoneid = PrefersUtil.getSingle().getStrValue("tk_adzoneid", "YOUR_ADZONE_ID");
        String taokeAppkey = PrefersUtil.getSingle().getStrValue("tk_Appkey", "YOUR_TAOKE_APPKEY");
        String taokeId = TextUtils.isEmpty(adzoneid) ? defaultAdzoneid : adzoneid;
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams();
        alibcTaokeParams.pid = tk_pid;
        alibcTaokeParams.unionId = tk_pid;
        alibcTaokeParams.adzoneid = taokeId;
        alibcTaokeParams.extraParams = new HashMap();
        alibcTaokeParams.extraParams.put("isv_code", UserDataCache.getInstance().getUserInfo().user.phone);
        alibcTaokeParams.extraParams.put("taokeAppkey", taokeAppkey);
        AlibcTradeSDK.setTaokeParams(alibcTaokeParams);
        return alibcTaokeParams;
    }

}
