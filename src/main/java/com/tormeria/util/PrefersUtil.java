/*
 * Reads and writes typed values in the private preferences file "prefers" through the application
 * context, with one lazily created instance. Every call looks the file up again by name. Each
 * setter writes with commit(), so the value is on disk before the setter returns and the next
 * getter sees it.
 */
package com.tormeria.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormeria.BaseApplication;

/**
 * The app's general settings, kept in the preferences file "prefers".
 */
public class PrefersUtil {
    private static final String FILE_NAME = "prefers";
    private static PrefersUtil single;

    public static PrefersUtil getSingle() {
        if (single == null) {
            single = new PrefersUtil();
        }
        return single;
    }

    private SharedPreferences spf() {
        return BaseApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** "" when the key is unset. */
    public String getStrValue(String key) {
        return getStrValue(key, "");
    }

    public String getStrValue(String key, String def) {
        return spf().getString(key, def);
    }

    public int getIntValue(String key, int def) {
        return spf().getInt(key, def);
    }

    public boolean getBooleanValue(String key, boolean def) {
        return spf().getBoolean(key, def);
    }

    public void setValue(String key, String value) {
        // commit() writes synchronously, blocking the calling thread until the file is saved.
        spf().edit().putString(key, value).commit();
    }

    public void setValue(String key, int value) {
        spf().edit().putInt(key, value).commit();
    }

    public void setValue(String key, boolean value) {
        spf().edit().putBoolean(key, value).commit();
    }

    public void removeSpf(Context context, String key) {
        // Uses the passed context instead of appContext but the same file name, so it edits the
        // same file the getters read.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
