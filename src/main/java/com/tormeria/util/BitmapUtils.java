package com.tormeria.util;

import android.graphics.BitmapFactory;

import com.tormeria.BaseApplication;

import java.io.File;

public class BitmapUtils {
    private static final int MAX_SIDE = 1280;
    private static final int MAX_KB = 500;

    /**
     * Scales the image down toward 1280 px on its longer side and writes it as a JPEG of at most 500 KB to the
     * cache dir (BitmapUtil.compressFile); returns that file's path, or the given path when the image cannot be read.
     */
    public static String compressImageUpload(String path) {
        String out = new File(BaseApplication.appContext.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg").getPath();
        if (BitmapFactory.decodeFile(path) == null || !BitmapUtil.getInstance().compressFile(path, out, MAX_SIDE, MAX_SIDE, MAX_KB)) {
            return path;
        }
        return out;
    }
}
