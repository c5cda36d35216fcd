/*
 * Builds a WebView screen around a protected webView and progressBar that subclasses can reach.
 * onCreate sets the title, the page settings and the clients, and loads the url last.
 * PageChromeClient reads hasTitle to decide whether the page title may replace the toolbar's. The
 * Back key and onDestroy both act on the same webView.
 */
package com.tormeria.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tormeria.R;

/**
 * In-app browser: loads the "url" extra with "title" in the toolbar (the page's own title when
 * none is given). Links to other apps (tel:, taobao:, ...) are handed to the system; Back goes
 * back in the page history first.
 */
public class WebViewActivity extends BaseActivity {
    protected WebView webView;
    protected ProgressBar progressBar;
    private boolean hasTitle;

    /**
     * Opens url in this screen; context need not be an Activity.
     */
    public static void startBrowser(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        // Starting an activity from a context that is not an Activity needs NEW_TASK, for example
        // from the application or a service.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String title = getIntent().getStringExtra("title");
        // Read later by PageChromeClient; a given title is never overwritten by the page's own
        // title.
        hasTitle = !TextUtils.isEmpty(title);
        setToolbarTitle(title);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        webView = (WebView) findViewById(R.id.web_view);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https links itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No app for this link: stay on the page.
                }
                // Returning true keeps the WebView from loading the link itself, even when no app
                // could take it.
                return true;
            }
        });
        // Set here so that a subclass can swap in its own PageChromeClient after super.onCreate
        // returns.
        webView.setWebChromeClient(new PageChromeClient());

        String url = getIntent().getStringExtra("url");
        // With no url extra, nothing is loaded and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Shows the loading progress and, when no title was given, the page title.
     */
    protected class PageChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // The bar shows while loading and hides at 100. For example, 45 shows it and 100 hides
            // it.
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (!hasTitle && getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first. Only with no history left does the default
        // handling run and close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
