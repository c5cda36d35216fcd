/*
 * Fills the four text views once in onCreate from AppInfoUtil (name and version) and from the
 * cached AppConfigInfo (hotline and website). Nothing updates them afterwards.
 */
package com.tormeria.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.util.AppInfoUtil;

/**
 * About page: app name and version, and the service hotline and website from the app config.
 */
public class AboutMeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first: setToolbarTitle and findViewById both look up views in it,
        // and before this call setToolbarTitle would find no toolbar and return null.
        setContentView(R.layout.activity_about_me);
        setToolbarTitle("关于我们");
        AppInfoUtil appInfo = AppInfoUtil.getInstance();
        AppConfigInfo config = AppCache.getInstance().getAppConfigInfo();
        ((TextView) findViewById(R.id.about_app_name)).setText(appInfo.getAppName());
        ((TextView) findViewById(R.id.about_version)).setText("版本 " + appInfo.getVersionName());
        ((TextView) findViewById(R.id.about_service_phone)).setText("客服热线：" + config.service_phone);
        ((TextView) findViewById(R.id.about_website)).setText("官方网站：" + config.website);
    }
}
