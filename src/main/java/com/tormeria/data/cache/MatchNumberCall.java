/*
 * Singleton over the private "MatchNumberCall" preferences file, mapping string tags to string
 * numbers. Reads return "" for a missing tag, and each write path commits synchronously.
 */
package com.tormeria.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormeria.BaseApplication;

import java.util.Map;
import java.util.Set;

public class MatchNumberCall {

	private static final String FILE_NAME="MatchNumberCall";
	private static SharedPreferences cache;
	private static MatchNumberCall instance;
	private SharedPreferences.Editor editor;

	private MatchNumberCall(){
		cache= BaseApplication.appContext.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
		editor= cache.edit();
	}

	public static MatchNumberCall getInstance(){
		if (instance==null){
			instance = new MatchNumberCall();
		}
		return instance;
	}

	public String getMatchNumber(String tag){

		return cache.getString(tag,"");
	}

	public void setMatchNumber(String tag,String data){
		editor.putString(tag,data);
		editor.commit();
	}
	
	/**
	 * A null or empty map is ignored. Unlike MatchFrientData, values are passed through unchanged,
	 * and putString with a null value acts as a removal of that key.
	 */
	public void setMatchNumberByMap(Map<String, String> map){
		if(map==null||map.isEmpty())return;
		Set<String> keys=map.keySet();
		for (String key : keys) {
			editor.putString(key,map.get(key) );
		}
		editor.commit();
	}

	/**
	 * Wipes every entry in this preferences file.
	 */
	public void removeAll() {
		editor.clear().commit();
	}
}
