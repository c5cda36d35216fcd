/*
 * Singleton over the private "user_cache" preferences file, holding the login response JSON, the
 * account and the password. The parsed UserLoginInfo is memoized in a field: setUserInfo replaces
 * it and clearAll resets it. refreshData logs in again with the stored credentials, caches the
 * response, broadcasts UPDATE_LOGIN_DATA and then passes the result to an optional listener.
 */
package com.tormeria.data.cache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tormeria.BaseApplication;
import com.tormeria.data.bean.UserLoginInfo;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.EncryptionUtil;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class UserDataCache {
	private static final String FILE_NAME = "user_cache";
	/**
	 * Broadcast action that refreshData sends after a login refresh succeeds.
	 */
	public static final String UPDATE_LOGIN_DATA="update_login_data";
	private static final String KEY_USERINFO = "user_info";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_PASSWORD = "password";

	private static SharedPreferences cache;
	private static UserDataCache instance;
	private SharedPreferences.Editor editor;

	private UserLoginInfo userInfo;

	private UserDataCache(Context context) {
		cache = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		editor = cache.edit();
	}

	public static UserDataCache getInstance() {
		if (instance == null) {
			instance = new UserDataCache(BaseApplication.appContext);
		}
		return instance;
	}

	public UserLoginInfo getUserInfo() {
		if (userInfo == null) {
			// A missing or empty stored string yields a new UserLoginInfo with default nested
			// objects, so this getter does not return null.
			String strData = cache.getString(KEY_USERINFO, null);
			if (!TextUtils.isEmpty(strData)) {
				userInfo = JSON.parseObject(strData, UserLoginInfo.class);
			}else{
				userInfo=new UserLoginInfo();
			}

		}
		return userInfo;
	}

	/**
	 * The object becomes the in-memory value; only strData is persisted and parsed again after a
	 * restart, so both must agree.
	 */
	public void setUserInfo(UserLoginInfo userInfo, String strData) {
		this.userInfo = userInfo;

		editor.putString(KEY_USERINFO, strData);
		editor.commit();
	}

	public String getAccount() {
		return cache.getString(KEY_ACCOUNT, "");
	}

	public void setAccount(String account) {
		editor.putString(KEY_ACCOUNT, account);
		editor.commit();
	}

	public String getPassword() {
		// Falls back to "1" when no password is stored; getMD5Password below applies md5Encode
		// twice to the same stored value or to that fallback.
		return cache.getString(KEY_PASSWORD, "1");
	}
	public String getMD5Password() {
		return EncryptionUtil.md5Encode(EncryptionUtil.md5Encode(cache.getString(KEY_PASSWORD, "1")));
	}

	public void setPassword(String password) {
		editor.putString(KEY_PASSWORD, password);
		editor.commit();
	}

	public void clearAll() {
		// The clear() that follows already empties the whole file, account included. Setting
		// userInfo to null makes the next getUserInfo reload, which then finds nothing and returns
		// a fresh object.
		editor.remove(KEY_ACCOUNT).commit();
		editor.clear().commit();
		userInfo = null;
	}

	/**
	 * Sends the stored account, the stored password as saved (not the getMD5Password form), mode
	 * "0", and the cached config version (0 if none). With code 1 the response object and its raw
	 * text are cached, then the broadcast is sent. With code 2 the server message is shown as a
	 * toast, and other codes are not handled here. The listener is always called last, so it
	 * already sees the updated cache.
	 */
	public void refreshData(final Activity activity,final HttpCallBackListener<UserLoginInfo> listener) {
		Map<String, String> params = new HashMap<>();
		params.put("username", getAccount());
		params.put("password", getPassword());
        params.put("mode", "0");
		params.put("ver",AppCache.getInstance().getAppConfigInfo().ver+"");
		HttpRequest.getInstance().post("", params, new HttpCallBackListener<UserLoginInfo>() {

			@Override
			public void onBack(HttpResult<UserLoginInfo> result) {
				if (result.code == 1) {
					UserLoginInfo info = result.data;
					setUserInfo(info, result.text);

					Intent intent = new Intent(UPDATE_LOGIN_DATA);
					// The broadcast goes through the given activity, so activity must be non-null
					// whenever the response has code 1.
					activity.sendBroadcast(intent);
				} else if (result.code == 2) {
					ToastUtil.show(result.msg);
				}
				if(listener!=null){
					listener.onBack(result);
				}

			}
		});
	}
	
	/**
	 * Same refresh with no listener; only the cache update, the broadcast and any toast take
	 * place.
	 */
	public void refreshData(final Activity activity){
		refreshData(activity, null);
	}

}
