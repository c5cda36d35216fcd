// Stand-in for the ZBar native decoder set-up: there is no camera scanner here, so there is nothing to set up.
package com.zbar.lib;

import android.content.Context;

public class ZbarManager {
    public static void initContext(Context context) {
    }
}
