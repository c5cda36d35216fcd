/*
 * Shows a recharge payment page in the SDK's WebView, loading the URL passed in the
 * "client_pay_url" extra. Before loading, the WebView is set up with JavaScript, DOM storage,
 * database storage and app cache, and both stores share one folder under the app's files
 * directory.
 */
package com.tormeria.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.tormeria.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class PayActivity extends BaseActivity implements View.OnClickListener {

    private static final String APP_CACAHE_DIRNAME = "/webcache";

    private WebView webView;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_layout);
        setToolbarTitle("充值");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        webView = (WebView) findViewById(R.id.pay_webview);
        initWebView();
        // The starting intent must carry extras, and the "client_pay_url" key must be among them.
        String url = getIntent().getExtras().getString("client_pay_url");
        webView.loadUrl(url);

    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database and the app cache both point at the same path, files dir + "/webcache".
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        Log.i("cacher", "cacheDirPath=" + cacheDirPath);
        webView.getSettings().setDatabasePath(cacheDirPath);
        webView.getSettings().setAppCachePath(cacheDirPath);
        webView.getSettings().setAppCacheEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
