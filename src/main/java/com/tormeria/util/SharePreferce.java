/*
 * Wraps the private preferences file "share_cache", opened once by the first getInstance call and
 * kept for the life of the process; later calls ignore the context they pass. String lookups
 * answer null, not "", for a missing key, and both setters commit synchronously.
 */
package com.tormeria.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Call and merchant-login settings, kept in their own preferences file "share_cache".
 */
public class SharePreferce {
    private static final String FILE_NAME = "share_cache";
    private static SharePreferce instance;
    private final SharedPreferences cache;

    private SharePreferce(Context context) {
        this.cache = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharePreferce getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the static instance holds no Activity.
            instance = new SharePreferce(context.getApplicationContext());
        }
        return instance;
    }

    public int getInt(String key, int def) {
        return cache.getInt(key, def);
    }

    /** null when the key is unset. */
    public String getString(String key) {
        return cache.getString(key, null);
    }

    public void setCache(String key, int value) {
        cache.edit().putInt(key, value).commit();
    }

    public void setCache(String key, String value) {
        cache.edit().putString(key, value).commit();
    }
}
