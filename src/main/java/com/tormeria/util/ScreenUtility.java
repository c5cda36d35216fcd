/*
 * Reads the application's display metrics afresh on each call and converts dp to pixels with them.
 */
package com.tormeria.util;

import android.util.DisplayMetrics;

import com.tormeria.BaseApplication;

public class ScreenUtility {
    private static ScreenUtility instance;

    public static ScreenUtility getInstance() {
        if (instance == null) {
            instance = new ScreenUtility();
        }
        return instance;
    }

    private DisplayMetrics metrics() {
        return BaseApplication.appContext.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    public int dip2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10.3 dp at density 1.5 gives
        // 15.45 + 0.5 = 15.95, which truncates to 15.
        return (int) (dp * metrics().density + 0.5f);
    }
}
