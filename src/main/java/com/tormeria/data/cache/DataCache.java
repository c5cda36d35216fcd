/*
 * Generic string store keyed by caller-chosen tags in the private "data_cache" preferences file.
 * Raw reads return "" for a missing tag. The typed reads parse the stored JSON with fastjson into
 * one object or a list and return null when nothing is stored.
 */
package com.tormeria.data.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tormeria.BaseApplication;
import com.tormeria.data.bean.VersionInfo;

import java.util.List;

public class DataCache {

	private static final String FILE_NAME="data_cache";
	private static SharedPreferences cache;
	private static DataCache instance;
	private SharedPreferences.Editor editor;
	private VersionInfo info;

	private DataCache(){
		cache= BaseApplication.appContext.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
		editor= cache.edit();
	}

	public static DataCache getInstance(){
		if (instance==null){
			instance = new DataCache();
		}
		return instance;
	}

	public String getData(String tag){

		return cache.getString(tag,"");
	}

	public void setData(String tag,String data){
		editor.putString(tag,data);
		editor.commit();
	}

	/**
	 * A missing or empty entry gives null rather than an empty object, so callers must check for
	 * null before use.
	 */
	public <T>T getData(String tag,Class<T> clz){
		String json=cache.getString(tag,"");
		if (TextUtils.isEmpty(json))return null;
        return JSON.parseObject(json,clz);
	}
    /**
     * A missing or empty entry gives null, not an empty list.
     */
    public <T>List<T> getDataArray(String tag,Class<T> clz){
        String json=cache.getString(tag,"");
        if (TextUtils.isEmpty(json))return null;

        return JSON.parseArray(json,clz);
    }



	public void clearFirstMsg()
	{
		// Removes only the "messageFirstList" entry and leaves every other tag in the file.
		editor.remove("messageFirstList").commit();
	}

}
