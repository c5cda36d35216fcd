/*
 * Shows one category's web page in a com.tencent.smtt WebView, with a progress bar and four bottom
 * buttons: back, forward, home and refresh. The start URL comes from the "category" argument, and
 * home reloads that same URL. Links load inside this view, except two app URL schemes that are
 * left to the WebView's default handling.
 */
package com.tormeria.activity.movies.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tormeria.BaseFragment;
import com.tormeria.R;
import com.tormeria.activity.movies.bean.MoviesPage;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class MoviesWebFragment extends BaseFragment implements View.OnClickListener{
    private ProgressBar progress;
    private ImageView bottom_back;
    private ImageView bottom_forward;
    private ImageView bottom_refresh;
    private ImageView back_home;


    private WebView webView;
    private String getUrl = "";
    private MoviesPage.Category category;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        return inflater.inflate(R.layout.fragment_movies_item, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.movies_item_web_view);
        progress = (ProgressBar) view.findViewById(R.id.movies_item_progress);
        category = (MoviesPage.Category) getArguments().getSerializable("category");

        bottom_back = (ImageView) view.findViewById(R.id.web_bottom_back);
        bottom_forward = (ImageView) view.findViewById(R.id.web_bottom_forward);
        back_home = (ImageView) view.findViewById(R.id.web_bottom_back_home);
        bottom_refresh = (ImageView) view.findViewById(R.id.web_bottom_refresh);

        bottom_back.setOnClickListener(this);
        bottom_forward.setOnClickListener(this);
        back_home.setOnClickListener(this);
        bottom_refresh.setOnClickListener(this);
        webView.loadUrl(category.getUrl());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE fetches each page from the network instead of the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("data===","===MoviesWebFragment===url==="+url);
                if(url.startsWith("youku://play")) {
                    return false;

                }else if(url.startsWith("letvclient://")){
                    return false;
                }else {
                    view.loadUrl(url);
                    return true;
                }
            }
        });



        webView.setWebChromeClient(new WebChromeClient() {

            // At 100 the bar is set to GONE; the next load below 100 shows it again.
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    MoviesWebFragment.this.progress.setVisibility(View.GONE);
                }

                if (progress < 100 && View.VISIBLE != MoviesWebFragment.this.progress.getVisibility()){
                    MoviesWebFragment.this.progress.setVisibility(View.VISIBLE);
                }
                // setProgress runs for every value, including 100 just after the bar is hidden.
                MoviesWebFragment.this.progress.setProgress(progress);
                super.onProgressChanged(view, progress);

            }

        });


    }

    @Override
    public void onClick(View v) {
        // Each bottom button maps to one WebView action. Home loads category.getUrl() again rather
        // than stepping back through history, and any other view id does nothing.
        switch (v.getId()){
            case R.id.web_bottom_back://上一页
                webView.goBack();
                break;
            case R.id.web_bottom_forward://下一页
                webView.goForward();
                break;
            case R.id.web_bottom_back_home://首页
                webView.loadUrl(category.getUrl());
                break;
            case R.id.web_bottom_refresh://刷新
                webView.reload();
                break;
        }
    }
}
