/*
 * Plays a video page in an X5 WebView, chooses among six playback lines, restores a saved playback
 * position, records viewing history and starts screen casting and mirroring. onCreate reads the
 * intent extras and posts them to the server in requestConfigPlay. Only a successful reply fills
 * the line URLs and the per-line script configs and calls initWeb, which loads the default line.
 * Injected scripts call back into JavaToJs. getCurrent seeks the video to lookWhere once playback
 * starts, and getInfoFormJs, triggered from onStop, writes the progress into the "lookHistory"
 * preference. The timer field is shared between the UI thread and the JS bridge thread and is only
 * swapped while holding the activity's monitor.
 */
package com.tormeria.activity.movies.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.movies.bean.ConfigBean;
import com.tormeria.activity.movies.bean.ConfigLineBean;
import com.tormeria.activity.movies.bean.MoviesHistoryBean;
import com.tormeria.activity.movies.bean.PlayLineNewBean;
import com.tormeria.activity.movies.view.CustomDialog;
import com.tormeria.activity.tbk.HttpUtils;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;
import com.hpplay.callback.HpplayWindowPlayCallBack;
import com.hpplay.callback.MirrorStateCallback;
import com.hpplay.link.HpplayLinkControl;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the single click listener for the six line buttons and the refresh and cast
 * icons, and onClick dispatches on the view id.
 */
public class DisplayActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "DisplayActivity";
    private TextView line_one, line_two, line_three, line_four, line_five, line_six;
    private WebView webView;
    private ProgressBar progress;
    /**
     * Registered in initWeb under the name huaqiAndroid, which the injected javascript: URLs call
     * as window.huaqiAndroid.
     */
    private JavaToJs javaToJs;
    //播放信息默认
    private String defaultLine = "";
    //当前点击按钮id
    private String btnId = "";
    //当前播放url
    private String url = "";
    /**
     * Holds the last two labels of the start URL's host. shouldOverrideUrlLoading uses it to
     * decide which navigations may proceed.
     */
    private String matcherUrl = "";
    //当前播放标题
    private String title = "";
    //当前播放图标
    private String historyIcon;
    //当前播放时间进度
    private String historyLookPosition;
    //跳转时的播放进度
    private String lookWhere = "0";
    //播放地址 1
    private String line1 = "";
    //播放地址 2
    private String line2 = "";
    //播放地址 3
    private String line3 = "";
    //播放地址 4
    private String line4 = "";
    //播放地址 5
    private String line5 = "";
    //播放地址 6
    private String line6 = "";
    //全部配置信息
    private String config = "";

    //当前播放配置信息 1
    private String configBeanLine1;
    //当前播放配置信息 2
    private String configBeanLine2;
    //当前播放配置信息 3
    private String configBeanLine3;
    //当前播放配置信息 4
    private String configBeanLine4;
    //当前播放配置信息 5
    private String configBeanLine5;
    //当前播放配置信息 6
    private String configBeanLine6;
    //当前播放配置信息 集合
    private String configBeanDefault0;

    // 修改标题配置信息
    private  String huaqiSetTitle;
    // 标题配置信息
    private  String huaqiTitle;
    // 设置启用配置信息
    private  String mUseConfig;
    // 隐藏广告
    private  String hideAd = "";

    /**
     * Polls the page for the video's current time while a resume position is pending. It is null
     * when no polling is running, and is created, cancelled and cleared only inside synchronized
     * (DisplayActivity.this).
     */
    private Timer timer;
    /**
     * Opened on the "lookHistory" file. The history JSON is stored under a key of the same name by
     * saveJson and read back by resolveJson.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Shared casting controller. It is initialised in onCreate and used by the cast click, the
     * mirror callbacks, onActivityResult and onDestroy.
     */
    private HpplayLinkControl mHpplayLinkControl;
    private static final int MIRROR_CONNECTED_FAILURE = 10;
    private static final int MIRROR_CONNECTED_SUCCESS = 11;
    private static final int MIRROR_DISCONNECT = 12;

    private String mKey="YOUR_HPPLAY_APP_KEY";
    /**
     * Wall-clock time of the last accepted cast click. 0 means the cast icon has not been clicked
     * yet, so the first click is never throttled.
     */
    private long mPrevCastStopTimeStamp = 0;

    private ImageView castScreenImage;
    private ImageView image_refresh;
    /**
     * Captured once in onCreate and used only to size the mirror state dialog.
     */
    private int mWidth;// 手机屏幕的宽
    private int mHeigh;// 手机屏幕的高
    /**
     * 播放器播放进度
     */
    private int mCurrentPositionFromJS;
    /**
     * Set only by getInfoFormJs. The position is also written to history as historyLookWhere.
     */
    private int mDurationFromJS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);//窗口像素格式设为半透明
        setContentView(R.layout.activity_display);

        // The screen size is read once at creation, so a later rotation does not update mWidth and
        // mHeigh.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
        mHeigh = dm.heightPixels;

        // 初始化投屏控制器
        mHpplayLinkControl = HpplayLinkControl.getInstance();
        mHpplayLinkControl.setDebug(true);// true输出log
        // The controller is initialised with the key before any showHpplayWindow or
        // castStartMirror call reaches it.
        mHpplayLinkControl.initHpplayLink(this, mKey);

        image_refresh = findViewById(R.id.right_image_refresh);
        line_one = (TextView) findViewById(R.id.display_line_one);
        line_two = (TextView) findViewById(R.id.display_line_two);
        line_three = (TextView) findViewById(R.id.display_line_three);
        line_four = (TextView) findViewById(R.id.display_line_four);
        line_five = (TextView) findViewById(R.id.display_line_five);
        line_six = (TextView) findViewById(R.id.display_line_six);
        webView = (WebView) findViewById(R.id.display_web_view);
        progress = (ProgressBar) findViewById(R.id.display_progress);
        castScreenImage = findViewById(R.id.right_image_screen);
        castScreenImage.setOnClickListener(this);

        line_one.setOnClickListener(this);
        line_two.setOnClickListener(this);
        line_three.setOnClickListener(this);
        line_four.setOnClickListener(this);
        line_five.setOnClickListener(this);
        line_six.setOnClickListener(this);
        image_refresh.setOnClickListener(this);

        //初始化sharedPreferences
        sharedPreferences = getSharedPreferences("lookHistory", Activity.MODE_PRIVATE);
        //得到播放页面传递的参数--播放地址
        url = getIntent().getStringExtra("url");
        //提取主域名
        int fitstIndex = url.indexOf("//") + 2;
        // Example: for a URL whose host is x.y.z followed by a path, fitstIndex skips the scheme
        // and "//", afterScheme starts at x.y.z, the next "/" ends the host, and the split yields
        // matcherUrl "y.z".
        String afterScheme = url.substring(fitstIndex);
        int lastIndex = afterScheme.indexOf("/");
        String host = afterScheme.substring(0, lastIndex);
        String[] hostParts = host.split("\\.");
        // This requires a non-null url that contains a "/" after the host and a host with at least
        // one dot. Otherwise substring or the array index throws and onCreate fails.
        matcherUrl = hostParts[hostParts.length-2] + "." +hostParts[hostParts.length-1];
        //得到播放页面传递的参数--播放标题
        title = getIntent().getStringExtra("title");
        //得到播放页面传递的参数--点击按钮id
        btnId = getIntent().getStringExtra("btn_id");
        //得到播放页面传递的参数--历史图标
        historyIcon = getIntent().getStringExtra("historyIcon");
        //得到播放页面传递的参数--播放进度
        lookWhere = getIntent().getStringExtra("lookWhere");
        //设置标题
        setToolbarTitle(title);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Issued last, after title, btnId, historyIcon and lookWhere are set, because the
        // asynchronous reply and the page callbacks read those fields.
        requestConfigPlay(url,title,btnId);
    }

    /**
     * 初始化webView控件
     */
    private void initWeb() {
        // defaultLine holds whatever requestConfigPlay parsed, so this must run only after that
        // reply has been handled.
        webView.loadUrl(defaultLine);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        javaToJs = new JavaToJs();
        // The bridge name must match the window.huaqiAndroid calls in the scripts built in
        // onPageFinished and onStop.
        webView.addJavascriptInterface(javaToJs,"huaqiAndroid");
        webSettings.setDefaultTextEncodingName("UTF-8");//设置页面默认文本编码格式
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//是否允许通过js打开新窗口，这里设置允许JS弹窗
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用WebView缓存
        webSettings.setAllowFileAccess(true);//设置允许访问文件数据
        webSettings.setSupportZoom(true);//是否支持缩放
        webSettings.setLoadWithOverviewMode(true);//将页面缩放至适合webview的大小
        webSettings.setPluginsEnabled(true);//设置启用插件
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);//允许https页面加载http内容
        webSettings.setAllowFileAccessFromFileURLs(false);//不允许file协议页面访问其他文件
        webSettings.setAllowUniversalAccessFromFileURLs(false);//不允许file协议页面访问任意来源
        webSettings.setDomStorageEnabled(true);//开启DOM本地存储
        webSettings.setMediaPlaybackRequiresUserGesture(false);//播放媒体无需用户手势
        webSettings.setBlockNetworkImage(true);//不加载网络图片
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // 只加载主域名下带url参数的播放接口，其余跳转一律拦截
                if (s.contains("?url=") && s.contains(matcherUrl)){
                    webView.loadUrl(s);
                }
                return true;
            }
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                // Does not intercept anything; every request goes through the default loading.
                return super.shouldInterceptRequest(webView, s);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //设置标题
                view.loadUrl("javascript: "+huaqiSetTitle+" huaqiSetTitle('"+escapeJs(title)+"');");
                //隐藏广告
                view.loadUrl("javascript: "+hideAd);

                // A null or "0" lookWhere means there is no position to resume, so no polling
                // timer is started.
                if (null != lookWhere && !"0".equals(lookWhere)){
                    //执行定时器
                    synchronized (DisplayActivity.this) {
                        // A second page load cancels the earlier timer first, so only one poller
                        // runs at a time.
                        if (null != timer){
                            timer.cancel();
                        }
                        timer = new Timer();
                        // The timer fires immediately and then every 100 ms until getCurrent sees
                        // a positive time and cancels it.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // WebView calls belong on the UI thread, not on the timer's
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // While the page has no video element the expression
                                        // throws inside the page, so getCurrent is not reached and
                                        // polling continues.
                                        view.loadUrl("javascript:window.huaqiAndroid.getCurrent(document.getElementsByTagName('video')[0].currentTime)");
                                    }
                                });
                            }
                        },0,100);
                    }
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the ad-hiding script is injected again and the bar is hidden. Below 100
                // the bar is shown if needed and set to the value.
                if (newProgress == 100) {
                    webView.loadUrl("javascript: "+hideAd);//隐藏广告
                    progress.setVisibility(View.GONE);
                } else {
                    if (View.VISIBLE != progress.getVisibility()) {
                        progress.setVisibility(View.VISIBLE);
                    }
                    progress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Posts url, title and btnId to /movies/playLine2. The reply carries the six line URLs, the
     * default URL and a config string that is itself JSON.
     */
    private void requestConfigPlay(String url,String title,String btnId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("url", url);
        map.put("title", title);
        map.put("btnId", btnId);
        HttpUtils.post( "/movies/playLine2", map, new HttpCallBackListener<PlayLineNewBean>() {
            @Override
            public void onBack(HttpResult<PlayLineNewBean> result) {
                // Only code 1 is treated as success. Any other code shows the server message and
                // leaves the WebView unloaded.
                if (result.code == 1) {
                    PlayLineNewBean playLineBean = JSON.parseObject(result.text,PlayLineNewBean.class);
                    if (null != playLineBean){
                        line1 = playLineBean.getLine1();
                        line2 = playLineBean.getLine2();
                        line3 = playLineBean.getLine3();
                        line4 = playLineBean.getLine4();
                        line5 = playLineBean.getLine5();
                        line6 = playLineBean.getLine6();
                        defaultLine = playLineBean.getDefault0();
                        config = playLineBean.getConfig();
                    }
                    // config nests one JSON string per line plus default0. The per-line strings
                    // are parsed later, in setUseConfig, when a line is chosen.
                    if (null != config){
                        ConfigBean configBean = JSON.parseObject(config,ConfigBean.class);
                        if (null != configBean){
                            configBeanLine1 = configBean.getLine1();
                            configBeanLine2 = configBean.getLine2();
                            configBeanLine3 = configBean.getLine3();
                            configBeanLine4 = configBean.getLine4();
                            configBeanLine5 = configBean.getLine5();
                            configBeanLine6 = configBean.getLine6();
                            configBeanDefault0 = configBean.getDefault0();

                            // The default0 config supplies the starting play script, the title
                            // scripts and the ad-hiding script for the default line.
                            if (null != configBeanDefault0){
                                ConfigLineBean configLineBean = JSON.parseObject(configBeanDefault0,ConfigLineBean.class);
                                if (null != configLineBean){
                                    mUseConfig = configLineBean.getHuaqiPlay();
                                    huaqiTitle = configLineBean.getHuaqiTitle();
                                    huaqiSetTitle = configLineBean.getHuaqiSetTitle();
                                    hideAd = configLineBean.getHideAd();
                                }
                            }
                        }
                    }
                    // Runs only on success, after every config field above has been assigned,
                    // because the page callbacks read them.
                    initWeb();
                } else {
                    Toast.makeText(DisplayActivity.this, result.msg + "", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Highlights one line label with main_bg and greys out the rest. Indexes 1 to 5 pick the
     * matching label, and any other value, including 6, highlights line six.
     */
    private void setCurrentColor(int index) {
        switch (index) {
            case 1:
                line_one.setTextColor(ContextCompat.getColor(context, R.color.main_bg));
                line_two.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_three.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_four.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_five.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_six.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                break;
            case 2:
                line_one.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_two.setTextColor(ContextCompat.getColor(context, R.color.main_bg));
                line_three.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_four.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_five.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_six.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                break;
            case 3:
                line_one.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_two.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_three.setTextColor(ContextCompat.getColor(context, R.color.main_bg));
                line_four.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_five.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_six.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                break;
            case 4:
                line_one.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_two.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_three.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_four.setTextColor(ContextCompat.getColor(context, R.color.main_bg));
                line_five.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_six.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                break;
            case 5:
                line_one.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_two.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_three.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_four.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_five.setTextColor(ContextCompat.getColor(context, R.color.main_bg));
                line_six.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                break;
            default:
                line_one.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_two.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_three.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_four.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_five.setTextColor(ContextCompat.getColor(context, R.color.text_sub));
                line_six.setTextColor(ContextCompat.getColor(context, R.color.main_bg));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.display_line_one:
                // Each line button does the same three steps: it loads that line's URL, switches
                // mUseConfig to that line's play script, and moves the highlight.
                webView.loadUrl(line1);
                setUseConfig(configBeanLine1);
                setCurrentColor(1);
                break;
            case R.id.display_line_two:
                webView.loadUrl(line2);
                setUseConfig(configBeanLine2);
                setCurrentColor(2);
                break;
            case R.id.display_line_three:
                webView.loadUrl(line3);
                setUseConfig(configBeanLine3);
                setCurrentColor(3);
                break;
            case R.id.display_line_four:
                webView.loadUrl(line4);
                setUseConfig(configBeanLine4);
                setCurrentColor(4);
                break;
            case R.id.display_line_five:
                webView.loadUrl(line5);
                setUseConfig(configBeanLine5);
                setCurrentColor(5);
                break;
            case R.id.display_line_six:
                webView.loadUrl(line6);
                setUseConfig(configBeanLine6);
                setCurrentColor(6);
                break;
            case R.id.right_image_refresh:
                // Reloads the current page, which fires onPageFinished again and so restarts the
                // seek timer if lookWhere is set.
                webView.reload();
                break;
            case R.id.right_image_screen:
                // Example: a click 2000 ms after the previous accepted click is rejected with a
                // toast, while one 3000 ms or more later passes and resets the timestamp.
                if (0 != mPrevCastStopTimeStamp && System.currentTimeMillis() - mPrevCastStopTimeStamp < 3000) {
                    ToastUtil.show("投屏点击太频繁,请稍后重试");
                    return;
                }
                mPrevCastStopTimeStamp = System.currentTimeMillis();
                if (defaultLine != null){
                    TextUtils.isEmpty(defaultLine);
                }
                // 显示移动投屏控制器
                mHpplayLinkControl.showHpplayWindow(DisplayActivity.this, defaultLine, new HpplayWindowPlayCallBack() {
                    @Override
                    public void onIsConnect(boolean isSuccess) {
                        Log.d(TAG, "是否成功连接到电视 " + isSuccess);
                        // Once the connection callback arrives, mirroring is started whatever the
                        // value of isSuccess.
                        mHpplayLinkControl.castStartMirror(DisplayActivity.this, new MirrorStateCallback() {
                            @Override
                            public void onMirrorStarting() {
                            }
                            @Override
                            public void onMirrorFailed() {
                                // Mirror callbacks only post a message, and mHandler shows the
                                // dialog from its own thread.
                                mHandler.sendEmptyMessage(MIRROR_CONNECTED_FAILURE);
                            }
                            @Override
                            public void onMirrorDisconnected() {
                                mHandler.sendEmptyMessage(MIRROR_DISCONNECT);
                            }
                            @Override
                            public void onMirrorConnected() {
                                mHandler.sendEmptyMessage(MIRROR_CONNECTED_SUCCESS);
                            }
                        });
                    }

                    @Override
                    public void onIsPlaySuccess(boolean isSuccess) {
                        Log.d(TAG, "是否成功推送地址到电视 " + isSuccess);
                    }

                    @Override
                    public void onHpplayWindowDismiss() {
                    }
                }, 4);
                break;
            default:
                break;
        }
    }

    // 设置启用配置信息
    private void setUseConfig(String configBeanLine) {
        if (null != configBeanLine) {
            mUseConfig = JSON.parseObject(configBeanLine, ConfigLineBean.class).getHuaqiPlay();
        }else {
            if (null != configBeanDefault0){
                mUseConfig = JSON.parseObject(configBeanDefault0, ConfigLineBean.class).getHuaqiPlay();
            }
        }

    }

    // 转义后可安全放入JS单引号字符串
    private static String escapeJs(String s) {
        if (s == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * The page invokes these methods on the JS bridge thread rather than the UI thread.
     */
    private final class JavaToJs {
        @JavascriptInterface
        public void getInfoFormJs (int currenTime,int duration){
            mCurrentPositionFromJS = currenTime ;
            mDurationFromJS = duration ;

            DecimalFormat df = new DecimalFormat("00%");
            // Example: 30 of 120 gives 0.25, formatted as "25%". A position rounding below 1%
            // formats as "00%" and is replaced just below.
            historyLookPosition = df.format(mCurrentPositionFromJS * 1.0 / mDurationFromJS);
            //若历史进度为00%或NaN，保存为01%
            if ("00%".equals(historyLookPosition) || "NaN".equals(historyLookPosition)){
                historyLookPosition = "01%";
            }
            // createJson rereads the stored history, so each call rebuilds the list from the last
            // committed state.
            saveJson(createJson());
        }

        @JavascriptInterface
        public void getCurrent(int current) {
            if (current > 0) {
                // called on the JS bridge thread: the WebView is driven from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //设置标题
                        webView.loadUrl("javascript: "+huaqiSetTitle+" huaqiSetTitle('"+escapeJs(title)+"');");
                        //模拟播放
                        webView.loadUrl("javascript: "+mUseConfig+" huaqiPlay("+lookWhere+");");
                    }
                });
                // Cancelling here stops the poll after the first positive time, so the seek is
                // issued only once per page load.
                synchronized (DisplayActivity.this) {
                    if (null != timer){
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Asks the page to report the video's time and duration through getInfoFormJs, which saves
        // the history entry.
        webView.loadUrl("javascript:window.huaqiAndroid.getInfoFormJs(document.getElementsByTagName('video')[0].currentTime,document.getElementsByTagName('video')[0].duration)");
    }

    @Override
    protected void onDestroy() {
        //关闭定时器
        synchronized (this) {
            if (null != timer){
                timer.cancel();
                timer = null;
            }
        }
        // Views are removed before destroy, and the field is cleared so later null checks see the
        // WebView as gone.
        if (null != webView){
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        if (mHpplayLinkControl != null) {
            // Mirroring is stopped before the device is disconnected.
            mHpplayLinkControl.castStopMirror();
            mHpplayLinkControl.castDisconnectDevice();
        }
    }

    /**
     * 创建播放历史信息
     */
    private JSONObject createJson() {
        List<MoviesHistoryBean> moviesHistoryList = resolveJson();
        JSONObject object = null;
        try {
            JSONArray array = new JSONArray();
            // 传递的历史记录
            JSONObject historyObj = new JSONObject();
            historyObj.put("historyTitle", title);
            historyObj.put("historyIcon", historyIcon);
            // 播放器快进时间
            historyObj.put("historyLookWhere", mCurrentPositionFromJS +"");
            historyObj.put("movieUrl", url);
            historyObj.put("btn_id", btnId);
            historyObj.put("historyLookPosition", historyLookPosition);
            array.put(historyObj);

            for(int i = 0;i < moviesHistoryList.size();i++){
                // Dropping stored entries with the same title keeps one entry per title, newest
                // first. When title is null no stored entry is kept at all.
                if(title!= null && !title.equals(moviesHistoryList.get(i).getHistoryTitle())){
                JSONObject obj = new JSONObject();
                obj.put("historyTitle", moviesHistoryList.get(i).getHistoryTitle());
                obj.put("historyIcon", moviesHistoryList.get(i).getHistoryIcon());
                obj.put("historyLookWhere", moviesHistoryList.get(i).getHistoryLookWhere());
                obj.put("movieUrl", moviesHistoryList.get(i).getMovieUrl());
                obj.put("btn_id", moviesHistoryList.get(i).getBtn_id());
                obj.put("historyLookPosition", moviesHistoryList.get(i).getHistoryLookPosition());
                array.put(obj);
                }
            }
            object = new JSONObject();
            object.put("moviesHistories", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns null if a JSONException is thrown before object is assigned.
        return object;
    }

    private List<MoviesHistoryBean> moviesHistoryList = new ArrayList<>();

    /**
     * 解析播放历史信息
     */
    private List<MoviesHistoryBean> resolveJson() {
        if (null != moviesHistoryList) {
            moviesHistoryList.clear();
        }
        // An empty or missing value makes the JSONObject constructor throw, and the caught
        // exception leaves the list empty.
        String moviesHistory = sharedPreferences.getString("lookHistory", "");
        try {
            JSONObject object = new JSONObject(moviesHistory);
            JSONArray jsonArray = object.getJSONArray("moviesHistories");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                MoviesHistoryBean bean = new MoviesHistoryBean();
                bean.setHistoryTitle(jsonObject.getString("historyTitle"));
                bean.setHistoryIcon(jsonObject.getString("historyIcon"));
                bean.setHistoryLookWhere(jsonObject.getString("historyLookWhere"));
                bean.setHistoryLookPosition(jsonObject.getString("historyLookPosition"));
                bean.setBtn_id(jsonObject.getString("btn_id"));
                bean.setMovieUrl(jsonObject.getString("movieUrl"));
                moviesHistoryList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return moviesHistoryList;
    }

    /**
     * 保存播放历史信息
     */
    private void saveJson(JSONObject object) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lookHistory", object.toString());
        editor.commit();
    }


    /**
     * Built with the no-argument Handler constructor during activity construction, it delivers the
     * mirror state messages to the thread that created the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MIRROR_CONNECTED_SUCCESS:
                    showMirrorStateDialog("镜像成功");
                    break;
                case MIRROR_CONNECTED_FAILURE:
                    showMirrorStateDialog("镜像失败");
                    break;
                case MIRROR_DISCONNECT:
                    showMirrorStateDialog("镜像断开");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows a CustomDialog sized a fixed margin smaller than the screen, with the given text. Any
     * exception while building or showing it is printed and swallowed.
     */
    private void showMirrorStateDialog( String text) {
        try {
            int nWidth, nHeight;
            // Example: a 1080 by 1920 portrait screen gives an 870 by 1120 dialog, and landscape
            // subtracts 800 from both sides.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                nWidth = mWidth - 210;
                nHeight = mHeigh - 800;
            } else {
                nWidth = mWidth - 800;
                nHeight = mHeigh - 800;
            }

            View view = View.inflate(this, R.layout.hpplay_dialog_full_layout, null);
            TextView mIntroduceText = view.findViewById(R.id.text_log);
            mIntroduceText.setText(text);

            final CustomDialog mLinkDialog = new CustomDialog.Builder(this).setDiglogMatrix(nWidth, nHeight)
                    .setContentView(view).create();
            mLinkDialog.show();

            View hpplayInstallView = view.findViewById(R.id.hpplay_install_layuot);
            TextView hpplayDialogBT = view.findViewById(R.id.hpplay_dialog_bt_tx);
            hpplayInstallView.setVisibility(View.VISIBLE);
            // Both the install area and the button only close the dialog.
            hpplayInstallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mLinkDialog.dismiss();
                }
            });
            hpplayDialogBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mLinkDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed unfiltered to the controller's castStartMirrorResult.
        mHpplayLinkControl.castStartMirrorResult(requestCode, resultCode, data);
    }
}
