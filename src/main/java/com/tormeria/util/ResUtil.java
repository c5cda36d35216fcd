/*
 * Turns a resource name into its id with Resources.getIdentifier in the app's own package, with
 * one fixed resource type per getter. An unknown name yields 0, which callers have to check before
 * using the id.
 */
package com.tormeria.util;

import com.tormeria.BaseApplication;

/**
 * Looks resources up by name in the app's package.
 */
public class ResUtil {
    private static ResUtil instance;

    public static ResUtil getInstance() {
        if (instance == null) {
            instance = new ResUtil();
        }
        return instance;
    }

    private int get(String name, String type) {
        return BaseApplication.appContext.getResources()
                .getIdentifier(name, type, BaseApplication.appContext.getPackageName());
    }

    public int getLayout(String name) {
        return get(name, "layout");
    }

    public int getStyle(String name) {
        return get(name, "style");
    }

    public int getId(String name) {
        return get(name, "id");
    }
}
