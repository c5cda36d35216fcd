/*
 * Creates one shared holder on the first getInstance call, taking the AppInfoUtil and
 * ScreenUtility instances at that moment; later calls return the same holder. Its fields are
 * public and not final.
 */
package com.tormeria.data;

import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.ScreenUtility;

/**
 * One place to reach the app identity and the screen size.
 */
public class GlobalData {
    private static GlobalData instance;

    public AppInfoUtil appInfoUtil;
    public ScreenUtility screenData;

    private GlobalData() {
        appInfoUtil = AppInfoUtil.getInstance();
        screenData = ScreenUtility.getInstance();
    }

    public static GlobalData getInstance() {
        if (instance == null) {
            instance = new GlobalData();
        }
        return instance;
    }
}
