/*
 * Sets the merchant cookie before the parent's onCreate loads the url, then replaces the chrome
 * client with one that handles file inputs. The page's callback is kept in filePathCallback until
 * the gallery returns. onActivityResult then answers it and clears it.
 */
package com.tormeria.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.tormeria.util.SharePreferce;

/**
 * The merchant's web pages (ads, home page, recharge cards, top-up, history). It sends the
 * merchant login cookie with the page, and answers the page's file input with an image picked
 * from the gallery.
 */
public class WebViewChooseImgActivity extends WebViewActivity {
    private static final int REQUEST_CHOOSE_IMAGE = 1;
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra("url");
        String cookie = SharePreferce.getInstance(this).getString("MERCHANT_LOGIN_SIGN");
        // The cookie has to be stored before super.onCreate, which loads the url, so the very
        // first request already carries it.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(cookie)) {
            CookieManager.getInstance().setCookie(url, cookie);
        }
        super.onCreate(savedInstanceState);
        // This extends PageChromeClient, so progress and title handling stay in place and only
        // file choosing is added.
        webView.setWebChromeClient(new PageChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                if (filePathCallback != null) {
                    // A chooser that is still pending is answered with null first, so every
                    // callback the WebView hands over gets exactly one answer.
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                try {
                    startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CHOOSE_IMAGE);
                } catch (ActivityNotFoundException e) {
                    filePathCallback = null;
                    // Returning false tells the WebView that this callback will not be answered
                    // and that its default handling applies.
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CHOOSE_IMAGE || filePathCallback == null) {
            return;
        }
        Uri[] result = null;
        // A cancelled pick or a result with no data gives null, which tells the page that no file
        // was chosen.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            result = new Uri[]{data.getData()};
        }
        filePathCallback.onReceiveValue(result);
        // Cleared so that a later result with this request code is ignored until a new chooser
        // opens.
        filePathCallback = null;
    }
}
