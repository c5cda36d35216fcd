package com.tormeria.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tormeria.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * Scales the image down to at most 1280 px on its longer side and writes it as a JPEG to the
     * cache dir; returns that file's path, or the given path when the image cannot be read.
     */
    public static String compressImageUpload(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return path;
        }
        File out = new File(BaseApplication.appContext.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            } finally {
                fos.close();
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            Log.e("compressImageUpload", e);
            return path;
        } finally {
            bitmap.recycle();
        }
    }
}
