/*
 * Shows a web page in a platform android.webkit WebView. The address is read from the fragment's
 * "url" argument once the view exists. JavaScript and DOM storage are on. http and https
 * navigations stay inside the view, while any other scheme is swallowed. The WebView is destroyed
 * and dropped along with the fragment's view, and the next onViewCreated builds and loads it
 * again.
 */
package com.tormeria.activity.tbk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormeria.BaseFragment;
import com.tormeria.R;

/**
 * A shop channel that is a web page: shows the "url" argument, following links inside the page.
 */
public class WebFragment extends BaseFragment {
    private WebView webView;

    /**
     * Puts the address in the arguments rather than in a field, so it survives recreation of the
     * fragment.
     */
    public static Fragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Returning false lets the WebView load the web link itself; returning true for other
            // schemes consumes the link without opening anything.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only web links are followed; app links (taobao:// and the like) are ignored.
                return !(url.startsWith("http://") || url.startsWith("https://"));
            }
        });
        // Guards against a fragment built without newInstance, which has no arguments; an empty or
        // missing address leaves the view blank.
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        // Set to null after destroy, so a second onDestroyView does not touch a WebView that has
        // already been destroyed.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
