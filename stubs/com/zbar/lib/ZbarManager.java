// Stand-in for the ZBar native decoder set-up: there is no camera scanner here, so it only keeps the application context.
package com.zbar.lib;

import android.content.Context;

public class ZbarManager {
    private static Context context;

    public static void initContext(Context context) {
        ZbarManager.context = context.getApplicationContext();
    }
}
