/*
 * Holds the app's identity and server settings as one shared object created from the application
 * context. Version code, version name, package name and the "UMENG_APPKEY" manifest meta-data
 * value are read once in the constructor. App name, app key, host, app ID and OEM ID come from a
 * stored preference when it is non-empty and from a string resource otherwise. resetServer removes
 * those preferences and clears the cached values, so later reads fall back to the resource
 * defaults.
 */
package com.tormeria.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tormeria.BaseApplication;
import com.tormeria.lib.R;

public class AppInfoUtil {
    /**
     * Kept for the object's whole life; getInstance passes BaseApplication.appContext here.
     */
    private Context mContext;

    private int versionCode = 0;
    private String versionName = null;
    private String packageName;
    /** 渠道号 /UMENG_APPKEY */
    private String channel = null;
    /** 应用APP KEY */
    private String appkey = null;
    /** 站点HOST */
    private String host_url = null;
    /** APP名称 */
    private String appName = null;
    /** 应用ID */
    private String appId = null;
    /** 机构ID */
    private String oemId = null;

    private static AppInfoUtil instance;

    /**
     * Built on the first call from BaseApplication.appContext, which must already be set by then;
     * every later call returns that same object.
     */
    public static AppInfoUtil getInstance() {
        if (instance == null) {
            instance = new AppInfoUtil(BaseApplication.appContext);
        }
        return instance;
    }

    public AppInfoUtil(Context context) {
        this.mContext = context;

        // If the package lookup throws NameNotFoundException, the trace is printed and versionCode
        // stays 0 while the name fields keep their prior values.
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            packageName = packageInfo.packageName;
            //设置渠道号
            ApplicationInfo appInfo = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // The channel comes only from the manifest meta-data entry "UMENG_APPKEY", so
            // resetServer does not change it.
            channel = appInfo.metaData.getString("UMENG_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getChannel() {
        return channel;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Resolved once and then cached: a non-empty "clientName" preference wins, otherwise
     * R.string.app_name is used; the value stays until resetServer clears it.
     */
    public String getAppName() {
        if (TextUtils.isEmpty(appName)) {
            if (!TextUtils.isEmpty(PrefersUtil.getSingle().getStrValue("clientName"))) {
                appName = PrefersUtil.getSingle().getStrValue("clientName");
            } else {
                appName = mContext.getResources().getString(R.string.app_name);
            }
        }
        return appName;
    }

    /**
     * Same lookup order as getAppName, using the "appKey" preference with R.string.app_key as the
     * fallback.
     */
    public String getAppKey() {
        if (TextUtils.isEmpty(appkey)) {
            if (!TextUtils.isEmpty(PrefersUtil.getSingle().getStrValue("appKey"))) {
                appkey = PrefersUtil.getSingle().getStrValue("appKey");
            } else {
                appkey = mContext.getResources().getString(R.string.app_key);
            }
        }
        return appkey;
    }

    /**
     * Same lookup order, using the "host" preference with R.string.home_url as the fallback.
     */
    public String getHostUrl() {
        if (TextUtils.isEmpty(host_url)) {
            if (!TextUtils.isEmpty(PrefersUtil.getSingle().getStrValue("host"))) {
                host_url = PrefersUtil.getSingle().getStrValue("host");
            } else {
                host_url = mContext.getResources().getString(R.string.home_url);
            }
        }
        return host_url;
    }

    /**
     * Unlike the getters above, this checks only for null, so an empty string once stored in appId
     * is returned without looking again.
     */
    public String getAppId() {
        if (appId == null) {
            if (!TextUtils.isEmpty(PrefersUtil.getSingle().getStrValue("appId"))) {
                appId = PrefersUtil.getSingle().getStrValue("appId");
            } else {
                appId = mContext.getResources().getString(R.string.appid);
            }
        }
        return appId;
    }

    /**
     * Not cached: the preference is read on every call, so a newly stored "oemId" takes effect at
     * once.
     */
    public String getOemId() {
        if (!TextUtils.isEmpty(PrefersUtil.getSingle().getStrValue("oemId"))) {
            oemId = PrefersUtil.getSingle().getStrValue("oemId");
        } else {
            oemId = mContext.getResources().getString(R.string.oemid);
        }

        return oemId;
    }

    /**
     * Always the resource value, ignoring any "oemId" preference.
     */
    public String getOldOemId() {
        return mContext.getResources().getString(R.string.oemid);
    }

    /**
     * Clears the five server preferences and their cached fields together, so the next getter call
     * falls through to the resource defaults.
     */
    public void resetServer() {
        PrefersUtil.getSingle().removeSpf(mContext, "appId");
        PrefersUtil.getSingle().removeSpf(mContext, "host");
        PrefersUtil.getSingle().removeSpf(mContext, "clientName");
        PrefersUtil.getSingle().removeSpf(mContext, "oemId");
        PrefersUtil.getSingle().removeSpf(mContext, "appKey");

        this.appId = null;
        this.oemId = null;
        this.appkey = null;
        this.appName = null;
        this.host_url = null;
    }
}
