/*
 * Forwards every call to android.util.Log at the matching level, passing each message through
 * String.valueOf so a null message is logged as the text "null". The one-argument d uses the fixed
 * tag "tormeria", and isDisAbledLog always answers false.
 */
package com.tormeria.util;

/**
 * Logging front for android.util.Log; logging is never switched off.
 */
public class Log {
    private static final String TAG = "tormeria";

    public static boolean isDisAbledLog() {
        return false;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable tr) {
        // Passes an empty message, so the output is mainly the throwable's stack trace.
        e(tag, tr, "");
    }

    public static void e(String tag, Throwable tr, String msg) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
