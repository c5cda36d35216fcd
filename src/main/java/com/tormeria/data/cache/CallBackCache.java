/*
 * Singleton over the private "call_back" preferences file that stores one phone number and one
 * long time value. Each setter commits synchronously. The getters return "" and 0 when nothing has
 * been stored.
 */
package com.tormeria.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormeria.BaseApplication;

public class CallBackCache {
    private static final String FILE_NAME="call_back";
    private static final String KEY_PHONE="number";
    private static final String KEY_TIME="time";

    private static SharedPreferences cache;
    private static CallBackCache instance;
    private SharedPreferences.Editor editor;

    /**
     * Reads BaseApplication.appContext, so the application context must exist before the first
     * getInstance call.
     */
    private CallBackCache(){
        cache= BaseApplication.appContext.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        editor= cache.edit();
    }

    /**
     * Created lazily on the first call, then the same instance is returned every time.
     */
    public static CallBackCache getInstance(){
        if (instance==null){
            instance = new CallBackCache();
        }
        return instance;
    }

    public String getPhone(){
        return cache.getString(KEY_PHONE,"");
    }

    public void setPhone(String number){
        editor.putString(KEY_PHONE,number);
        editor.commit();
    }

    public long getTime(){
        return cache.getLong(KEY_TIME,0);
    }

    public void setTime(long time){
        editor.putLong(KEY_TIME,time);
        editor.commit();
    }

}
