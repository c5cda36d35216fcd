/*
 * Turns a numeric item id into a Taobao item page by writing the title and the url extras into its
 * own Intent before the inherited WebViewActivity startup runs.
 */
package com.tormeria.activity.tbk;

import android.os.Bundle;

import com.tormeria.activity.WebViewActivity;

/**
 * Shows the Taobao page of the item whose numeric id is the "numId" extra.
 */
public class AliSdkWebViewProxyActivity extends WebViewActivity {
    private static final String ITEM_URL = "https://item.taobao.com/item.htm?id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are written before super.onCreate, so they are already in place when the
        // parent's onCreate runs; a missing numId makes the address end with the text "null".
        getIntent().putExtra("title", "商品详情");
        getIntent().putExtra("url", ITEM_URL + getIntent().getStringExtra("numId"));
        super.onCreate(savedInstanceState);
    }
}
