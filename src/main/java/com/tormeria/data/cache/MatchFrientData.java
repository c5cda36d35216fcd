/*
 * Singleton over the private "MatchFrientData" preferences file, mapping string tags to string
 * values. Single writes and bulk writes from a map each end in one synchronous commit. getCount
 * and getAll read every entry in the file, including entries from both write paths.
 */
package com.tormeria.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormeria.BaseApplication;

import java.util.Map;
import java.util.Set;

public class MatchFrientData {

	private static final String FILE_NAME="MatchFrientData";

	private static SharedPreferences cache;
	private static MatchFrientData instance;
	private SharedPreferences.Editor editor;


	private MatchFrientData(){
		cache= BaseApplication.appContext.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
		editor= cache.edit();
	}

	public static MatchFrientData getInstance(){
		if (instance==null){
			instance = new MatchFrientData();
		}
		return instance;
	}

	public String getMatchFrientNumber(String tag){

		return cache.getString(tag,"");
	}

	public void setMatchFrientNumber(String tag,String data){
		editor.putString(tag,data);
		editor.commit();
	}
	
	/**
	 * A null or empty map returns before any commit. Values are stringified with String.valueOf,
	 * so a null value is stored as "null" and a number such as 5 as "5".
	 */
	public void setMatchFrientNumberByMap(Map<String, Object> map){
		if(map==null||map.isEmpty())return;
		Set<String> keys=map.keySet();
		for (String key : keys) {
			editor.putString(key,String.valueOf(map.get(key)) );
		}
		editor.commit();
	}

	public void removeAll() {
		// Clears every key in this file, not just the ones written through the map method.
		editor.clear().commit();
	}
	
	public int getCount(){
		return cache.getAll().size();
	}
	
	public Map<String, ?> getAll(){
		return cache.getAll();
	}
}
