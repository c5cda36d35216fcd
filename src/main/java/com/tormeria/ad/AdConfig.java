/*
 * Keeps an ad app id and app key in a private SharedPreferences file, behind a lazily created
 * singleton. The constructor opens the file through BaseApplication.appContext, so that context
 * must be set before the first getInstance. Each setter writes one key and commits it
 * synchronously, and each getter returns an empty string for a key that was never stored.
 */
package com.tormeria.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormeria.BaseApplication;

import java.io.Serializable;

public class AdConfig implements Serializable {

    private static final String KEY_APPID = "appid";
    private static final String KEY_APPKEY = "appkey";
    private static final String FILE_NAME = "app_cache";

    private static SharedPreferences cache;
    private SharedPreferences.Editor editor;

    private static AdConfig instance;

    private AdConfig(){
        cache = BaseApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        editor = cache.edit();
    }

    public static AdConfig getInstance(){
        if (instance == null){
            instance = new AdConfig();
        }
        return instance;
    }

    public String getAdappid() {
        return cache.getString(KEY_APPID, "");
    }

    public void setAdappid(String adappid) {
        editor.putString(KEY_APPID, adappid);
        editor.commit();
    }

    public String getAdappkey() {
        return cache.getString(KEY_APPKEY, "");
    }

    public void setAdappkey(String adappkey) {
        editor.putString(KEY_APPKEY, adappkey);
        editor.commit();
    }
}
