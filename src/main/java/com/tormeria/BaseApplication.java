/*
 * Starts the app. onCreate records the application as the shared context, then sets up the image
 * loader once with defaultOptions as its default display options. That setup has to happen before
 * any image is displayed. defaultOptions is built when the class loads, so it exists even before
 * onCreate runs.
 */
package com.tormeria;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApplication extends Application {
    /** Set first in onCreate; every singleton of the app reads it. */
    public static Context appContext;

    /** Cached, RGB_565 options without placeholders; also the image loader's default. */
    public static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .build());
    }
}
