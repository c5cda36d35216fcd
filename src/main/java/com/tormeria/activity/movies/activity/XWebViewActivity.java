/*
 * Hosts a Tencent X5 WebView whose client keeps every http or https link inside the view and drops
 * every other scheme, while a progress bar follows page loading. The title the page reports is
 * kept in pageTitle. The play button reads the page address and that title at the moment it is
 * pressed, so it always plays whatever page the user has browsed to, not the page the screen first
 * opened. The back key walks the page history before it closes the screen, and the WebView is
 * destroyed with the activity.
 */
package com.tormeria.activity.movies.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Browses a movie site (extras "url" and "title") in the X5 WebView. "播放" opens the page now
 * shown in DisplayActivity, passing on "btn_id" and "historyIcon" for the play lines and the
 * watch history.
 */
public class XWebViewActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progress;
    private String title;
    private String btnId;
    private String historyIcon;
    /**
     * Last title the page reported through onReceivedTitle; it stays null until the first report,
     * and play() then falls back to the title extra.
     */
    private String pageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xwebview);
        title = getIntent().getStringExtra("title");
        btnId = getIntent().getStringExtra("btn_id");
        historyIcon = getIntent().getStringExtra("historyIcon");
        setToolbarTitle(title);
        progress = (ProgressBar) findViewById(R.id.xweb_progress);
        webView = (WebView) findViewById(R.id.xweb_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // App links of the video sites (youku://, letvclient://, ...) are not followed.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                }
                // True is returned even for web links, because loadUrl above already loads them in
                // this view; a non-web link therefore goes nowhere instead of being handed to
                // another app.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                // The bar is hidden only at 100, so a page that stops at 80 keeps the bar showing
                // at 80.
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String t) {
                pageTitle = t;
                super.onReceivedTitle(view, t);
            }
        });
        findViewById(R.id.xweb_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Plays the page now shown; the title it reported names it, else the title this screen was opened with.
     */
    private void play() {
        // getUrl() can be empty before the first page has loaded, so the address this screen was
        // opened with is used instead; if both are empty, nothing is started.
        String url = webView.getUrl();
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("url");
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(this, DisplayActivity.class);
        intent.putExtra("url", url);
        // Example: a page that reported "Episode 3" is passed on as "Episode 3"; if no title has
        // arrived yet, the "title" extra is passed on instead.
        intent.putExtra("title", TextUtils.isEmpty(pageTitle) ? title : pageTitle);
        intent.putExtra("btn_id", btnId);
        intent.putExtra("historyIcon", historyIcon);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first, and only closes the screen once the WebView
        // has nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so that its page and native resources
        // are released while the activity still exists.
        webView.destroy();
        super.onDestroy();
    }
}
