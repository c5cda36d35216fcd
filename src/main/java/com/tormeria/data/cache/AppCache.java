/*
 * Process-wide singleton over the private "app_cache" preferences file, holding the area code,
 * version info JSON, app config JSON and a push id. Version info and app config are parsed lazily
 * on first read and memoized in fields. Their setters replace the memo and store the raw JSON
 * string separately, so the object and the string passed in must describe the same data. Every
 * setter commits synchronously.
 */
package com.tormeria.data.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tormeria.BaseApplication;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.bean.VersionInfo;
import com.tormeria.util.PrefersUtil;

public class AppCache {

	private static final String FILE_NAME="app_cache";
	private static final String KEY_AREA_CODE="area_code";
	private static final String KEY_VERSION_INFO="version_info";
	private static final String KEY_APP_CONFIG_INFO="app_config_info";
	private static final String KEY_BAIDUPUSH="baidupush";

	private static SharedPreferences cache;
	private static AppCache instance;
	private SharedPreferences.Editor editor;

	private VersionInfo info;

	private AppConfigInfo appConfigInfo;
	/**
	 * Uses BaseApplication.appContext, which must already be set when getInstance is first called.
	 */
	private AppCache(){
		cache= BaseApplication.appContext.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
		editor= cache.edit();
	}

	public static AppCache getInstance(){
		if (instance==null){
			instance = new AppCache();
		}
		return instance;
	}

	public String getAreaCode(){
		return cache.getString(KEY_AREA_CODE,"");
	}

	public void setAreaCode(String code){
		editor.putString(KEY_AREA_CODE,code);
		editor.commit();
	}

	public VersionInfo getVersionInfo(){
		if (info==null){
			// With nothing stored, "{}" parses to a VersionInfo with every field at its default
			// (version 0, strings null), so this getter does not return null.
			String strInfo=cache.getString(KEY_VERSION_INFO,"{}");
			info= JSON.parseObject(strInfo,VersionInfo.class);
		}

		return info;
	}

	public void setVersionInfo(String str,VersionInfo info){
		// The string is not re-parsed. If it differs from info, the in-memory value and the value
		// reloaded after a restart will not match.
		this.info=info;
		editor.putString(KEY_VERSION_INFO,str);
		editor.commit();
	}

	public String getBaiduPush() {
		return cache.getString(KEY_BAIDUPUSH, "");
	}

	public void setBaiduPush(String appid) {
		editor.putString(KEY_BAIDUPUSH, appid);
		editor.commit();
	}

	public AppConfigInfo getAppConfigInfo(){
		if (appConfigInfo==null){
			// The null default plus the isEmpty check treat a missing key and an empty string
			// alike: both fall back to a new AppConfigInfo with its field defaults.
			String strData=cache.getString(KEY_APP_CONFIG_INFO,null);
			if (!TextUtils.isEmpty(strData)){
				appConfigInfo= JSON.parseObject(strData,AppConfigInfo.class);
			}else {
				appConfigInfo=new AppConfigInfo();
			}

		}
		return appConfigInfo;
	}

	public void setAppConfigInfo(AppConfigInfo info,String str){
		appConfigInfo=info;

		editor.putString(KEY_APP_CONFIG_INFO,str);
		editor.commit();

		// The call-ad list is copied into PrefersUtil only when it has entries; an empty list
		// leaves any previously copied "call_img_list" in place.
		if (info.ad_config.call!=null&&info.ad_config.call.size()>0){
			PrefersUtil.getSingle().setValue("call_img_list", JSON.toJSONString(info.ad_config.call));
		}
	}
}
