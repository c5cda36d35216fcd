/*
 * Runs the launch screen. It shows a cached welcome ad and starts three background requests:
 * affiliate parameters, app config with an ad prefetch, and a version check. It then schedules a
 * delayed message that opens the main screen when an account is cached, or the login screen
 * otherwise. The handler is the single exit: the first message to arrive starts the next screen,
 * drops any other pending navigation messages and finishes. A forced update removes those messages
 * so the splash stays under the update prompt.
 */
package com.tormeria.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.MainService;
import com.tormeria.R;
import com.tormeria.activity.tbk.HttpUtils;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.bean.VersionInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.service.T9Service;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.CallLogHelper;
import com.tormeria.util.Log;
import com.tormeria.util.PrefersUtil;
import com.tormeria.util.UpdateManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity {

    /**
     * What-codes for mHandler messages; each maps to one target screen.
     */
    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    private static final int GO_LOGIN = 1002;
    /**
     * Used on a cold start, when MainService is not yet running; a warm start waits only 300 ms.
     */
    private static final int SPLASH_DELAY_MILLIS = 3000;

    /**
     * Disk caching matters here: onCreate shows the skip button only when the welcome image is
     * already in the disk cache.
     */
    public static DisplayImageOptions adOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
                case GO_LOGIN:
                    goLogin();
                    break;
            }
            // All three kinds are removed after handling. When a timed message and a skip-click
            // message are both queued, only the first to fire starts a screen.
            super.handleMessage(msg);
            removeMessages(GO_HOME);
            removeMessages(GO_GUIDE);
            removeMessages(GO_LOGIN);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        final ImageView welcomeView = (ImageView) findViewById(R.id.iv_welcome);
        final TextView toMain = (TextView) findViewById(R.id.tomain);
        //欢迎页广告
        List<AppConfigInfo.AdImg> welcome = AppCache.getInstance().getAppConfigInfo().ad_config.welcome;
        if (welcome != null && welcome.size() > 0) {
            // Integer.MAX_VALUE % size gives the same index on every launch for a given list size.
            // With 3 images, 2147483647 % 3 = 1, so the second image shows; with 1 image the index
            // is 0.
            AppConfigInfo.AdImg adImg = welcome.get(Integer.MAX_VALUE % welcome.size());
            String imgUrl = adImg.img;
            final String url = adImg.url;
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageLoader.getInstance().displayImage(imgUrl, welcomeView, adOptions);
                // The skip button appears only if this image file is already on disk from an
                // earlier launch's prefetch. On a first run the image still loads, but no skip is
                // offered.
                if (ImageLoader.getInstance().getDiskCache().get(imgUrl).exists()) {
                    toMain.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(url)) {
                    welcomeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebViewActivity.startBrowser(context, url);
                        }
                    });
                }
            }
        }
        // All three requests start before navigation is scheduled, so their callbacks may arrive
        // after the splash has moved on.
        updateTaokeParam();
        loadAdImage();
        updateCheck();
        // A null MainService marks a cold start. The service is started and the layout fades from
        // 30% to full opacity over 1.5 s, within the 3 s wait.
        if (MainService.getInstance() == null) {
            startService(new Intent(this, MainService.class));
            View view = findViewById(R.id.splash_layout);
            AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
            aa.setDuration(1500);
            view.startAnimation(aa);
            init(SPLASH_DELAY_MILLIS);
        } else init(300);
        findViewById(R.id.tomain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip queues another navigation message at 100 ms. When it fires, the handler's
                // cleanup removes the original timed one.
                init(100);
            }
        });

        // sHandler is static and replaced each time the activity is created. Re-posting the
        // runnable on every system UI change hides the bars again whenever they reappear.
        sHandler = new Handler();
        sHandler.post(mHideRunnable);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                sHandler.post(mHideRunnable);
            }
        });
    }

    private static Handler sHandler;

    Runnable mHideRunnable = new Runnable() {
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void run() {
            int mUIFlag;
            // 设置全屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The immersive and fullscreen flags need KitKat; older versions can only hide the
                // navigation bar.
                mUIFlag = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                mUIFlag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            // 隐藏虚拟按键
            getWindow().getDecorView().setSystemUiVisibility(mUIFlag);
        }
    };

    /**
     * Set in init from first_pref with a default of true. onResume therefore skips loading
     * contacts and call logs until that preference holds false.
     */
    boolean isFirstIn = false;

    private void init(int delayMillis) {
        // 读取SharedPreferences中需要的数据
        SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
        // 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
        isFirstIn = preferences.getBoolean("isFirstIn", true);
        // Any non-empty cached account goes to the main screen; an empty one goes to login.
        if (!TextUtils.isEmpty(UserDataCache.getInstance().getAccount())) {
            mHandler.sendEmptyMessageDelayed(GO_HOME, delayMillis);
        } else {
            mHandler.sendEmptyMessageDelayed(GO_LOGIN, delayMillis);
        }
    }

    private void updateCheck() {
        Map<String, String> param = new HashMap<>();
        param.put("userId", UserDataCache.getInstance().getAccount());
        param.put("oemId", AppInfoUtil.getInstance().getOemId());
        HttpRequest.getInstance().post("/api/version/info", param, new HttpCallBackListener<VersionInfo>() {
            @Override
            public void onBack(HttpResult<VersionInfo> res) {
                if (res.code == 1) {
                    VersionInfo info = res.data;
                    AppCache.getInstance().setVersionInfo(res.text, info);
                    // An update counts only when the server version is above the installed version
                    // code and a download URL is present. Only forced updates ("1") interrupt the
                    // splash; optional ones are ignored here.
                    if (info.version > AppInfoUtil.getInstance().getVersionCode() && !TextUtils.isEmpty(info.downloadUrl)) {
                        if ("1".equals(info.forced)) {//1为强制更新
                            // Removing pending navigation keeps the splash open under the forced
                            // update prompt. If a navigation message has already fired, the splash
                            // is already closing.
                            mHandler.removeMessages(GO_HOME);
                            mHandler.removeMessages(GO_GUIDE);
                            mHandler.removeMessages(GO_LOGIN);
                            UpdateManager um = new UpdateManager(SplashActivity.this, info.description, info.downloadUrl);
                            um.updatePrompt(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * 拉取应用配置并预加载广告图片
     */
    private void loadAdImage() {
        Map<String, String> param = new HashMap<>();
        // This request sends getUserInfo().user.id, while the other two send getAccount().
        param.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        param.put("oemId", AppInfoUtil.getInstance().getOemId());
        HttpRequest.getInstance().post("/api/init", param, new HttpCallBackListener<AppConfigInfo>() {
            @Override
            public void onBack(HttpResult<AppConfigInfo> res) {
                if (res.code == 1) {
                    AppConfigInfo config = res.data;
                    AppCache.getInstance().setAppConfigInfo(config, res.text);
                    // The server's oemId replaces the stored one only when it is non-empty.
                    if (!TextUtils.isEmpty(config.getOemId())) {
                        PrefersUtil.getSingle().setValue("oemId", config.getOemId());
                    }
                    if(config.sip!=null){
                        // The integer reg field becomes the boolean flag, true only when it equals
                        // 1.
                        LinphoneHelper.refreshRegisterInfo(config.sip.ip,config.sip.domain,config.sip.expires,config.sip.reg==1);
                    }
                    // Prefetched welcome images fill the disk cache that the next launch checks.
                    if (config.ad_config.welcome != null) {
                        for (AppConfigInfo.AdImg img : config.ad_config.welcome) {
                            ImageLoader.getInstance().loadImage(img.img, null);
                        }
                    }
                    if (config.share.img != null) {
                        ImageLoader.getInstance().loadImage(config.share.img, null);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already called init, so isFirstIn is set. Each source loads only if its
        // read permission is granted.
        if (!isFirstIn && selfPermissionGranted(Manifest.permission.READ_CONTACTS))
            T9Service.getInstance().queryContact();
        if (!isFirstIn && selfPermissionGranted(Manifest.permission.READ_CALL_LOG))
            CallLogHelper.getInstance().loadCallLogs();
    }

    /**
     * 获取淘客参数
     */
    private void updateTaokeParam() {
        Map<String, String> param = new HashMap<>();
        param.put("userId", UserDataCache.getInstance().getAccount());
        param.put("oemId", AppInfoUtil.getInstance().getOemId());
        HttpUtils.post("/tbk/param", param, new HttpCallBackListener<Map>() {
            @Override
            public void onBack(HttpResult<Map> res) {
                if (res.code == 1) {
                    Map map = res.data;
                    String appKey = String.valueOf(map.get("taokeAppKey"));
                    String pid = String.valueOf(map.get("pid"));
                    String adzoneid = String.valueOf(map.get("adzoneid"));
                    Log.w("lyf", "t" + appKey + " pid" + pid + " adzoneid" + adzoneid);
                    // The values are saved only when all three are non-empty, so the stored set is
                    // never partly updated.
                    if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(pid) && !TextUtils.isEmpty(adzoneid)) {
                        PrefersUtil.getSingle().setValue("tk_pid", pid);
                        PrefersUtil.getSingle().setValue("tk_Appkey", appKey);
                        PrefersUtil.getSingle().setValue("tk_adzoneid", adzoneid);
                    }
                }
            }
        });
    }

    private void goHome() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    private void goGuide() {
        startActivity(new Intent(SplashActivity.this, GuideActivity.class));
        finish();
    }

    private void goLogin() {
        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        finish();
    }
}
