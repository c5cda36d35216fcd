/*
 * Shrinks, saves and publishes JPEG images. compressWidthAndHeight lowers the pixel size by
 * decoding with a sample size, and compressSize lowers the JPEG quality until the encoded bytes
 * fit a size limit in KB. compress and compressFile run both steps in that order on a decoded
 * file. saveImg writes the result to disk, and saveImageToGallery also inserts it into MediaStore.
 * saveImg recycles the bitmap it is given, so callers must not use that bitmap afterward.
 */
package com.tormeria.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    private static BitmapUtil bitmapUtil;
    /**
     * JPEG quality used by saveImg for every file it writes.
     */
    private static final int QUALITY = 80;

    public static BitmapUtil getInstance() {
        if (null == bitmapUtil) {
            bitmapUtil = new BitmapUtil();
        }
        return bitmapUtil;
    }

    /**
     * 根据质量压缩bitmap大小
     * @param bitmap
     * @param maxSize 最大限制大小 单位kb
     * @return
     */
    public Bitmap compressSize(Bitmap bitmap, int maxSize) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //质量压缩方法 这里100表示不压缩,把压缩后的数据存放到baos中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Quality starts at 100 and falls by 10 each pass, so the first pass inside the loop
        // encodes at 100 again. For example, with maxSize 100 and a 300 KB first encoding, the
        // passes try 100, 90, 80 and so on until the size is 100 KB or less.
        int quality = 100;
        //循环判断如果压缩后图片是否大于max,大于继续压缩
        while (baos.toByteArray().length / 1024 > maxSize && quality >= 0) {
            //重置baos即让下一次的写入覆盖之前的内容
            baos.reset();
            //这里压缩quality%，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // After the pass at quality 0, quality becomes -10 and the loop stops, so the bytes
            // returned can still be above maxSize.
            quality -= 10;
        }

        //将压缩的文件转换成bitmap
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        // The result is a newly decoded bitmap; the input bitmap is neither changed nor recycled.
        return BitmapFactory.decodeStream(bais, null, null);
    }

    /**
     * 根据宽高进行压缩bitmap
     * @param bitmap
     * @param w
     * @param h
     * @return
     */
    public Bitmap compressWidthAndHeight(Bitmap bitmap, int w, int h) {
        //尺寸压缩倍数
        int ratio = 1;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > 1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();

        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns
        // null; the real decode comes after the flag is cleared.
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int originalWidth = newOpts.outWidth;
        int originalHeight = newOpts.outHeight;
        //缩放比,用高或者宽其中较大的一个数据进行计算
        if(originalWidth > originalHeight && originalWidth > w) {
            // A landscape image is compared only with w, and a portrait or square image only with
            // h. For example, 3000x2000 with w = 720 gives (int)(3000 / 720.0) = 4.
            ratio = (int) (newOpts.outWidth/(float)w);
        }else if(originalWidth <= originalHeight && originalHeight > h) {
            ratio = (int) (newOpts.outHeight/(float)h);
        }
        // Keeps the sample size at least 1, the value that means no downscaling.
        if (ratio <= 0) {
            ratio = 1;
        }
        newOpts.inSampleSize = ratio;
        // A new stream is built from the same bytes because the bounds decode has already read
        // isBm.
        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, newOpts);
        return bitmap;
    }

    /**
     *
     * @param bitmap
     * @param path
     * @return
     */
    public  boolean saveImg(Bitmap bitmap, String path) {
        File file = new File(path);
        boolean isTrue = true;
        // An existing file is reused and overwritten by the stream below; only a missing file has
        // its parent folders and the file itself created.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            //生成文件
            try {
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                isTrue = false;
            }
        }
        //文件可用时写入图片
        if (isTrue) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                // The return value of compress becomes the result, so a failed encode makes
                // saveImg return false even though no exception was thrown.
                isTrue = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                isTrue = false;
            }
        }
        // Recycled on every path, including failures, so the bitmap cannot be drawn after this
        // call.
        bitmap.recycle();
        return isTrue;
    }

    /**
     * 保存图片到图库
     * @param bitmap
     * @return
     */
    public  boolean saveImageToGallery(Context c, Bitmap bitmap, String path) {
        boolean isTrue = saveImg(bitmap, path);
        if(isTrue) {
            // 最后通知图库更新
            try {
                // Registers the saved file under a title equal to its name; for
                // "/sdcard/pics/a.jpg", the part after the last separator is "a.jpg".
                MediaStore.Images.Media.insertImage(c.getContentResolver(),
                        path, path.substring(path.lastIndexOf(File.separator)+1), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        }
        return isTrue;
    }


    /**
     * 返回需要大小的bitamp
     * @param path
     * @param w
     * @param h
     * @return
     */
    public Bitmap compress(String path, int w, int h, int size) {
        // Scales by pixel size first and then by quality, so the size limit is applied to the
        // already smaller image.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Bitmap newBm = compressWidthAndHeight(bitmap, w, h);
        newBm = compressSize(newBm, size);
        return newBm;
    }

    /**
     * 压缩文件, 生成新文件
     * @param path
     * @param newFilePath 新文件路径 如果传空,则直接替换原文件
     * @param w
     * @param h
     * @param size
     * @return
     */
    public boolean compressFile(String path, String newFilePath, int w, int h, int size) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Bitmap newBm = compressWidthAndHeight(bitmap, w, h);
        newBm = compressSize(newBm, size);
        // An empty or null newFilePath overwrites the source file at path.
        return saveImg(newBm, TextUtils.isEmpty(newFilePath) ? path : newFilePath);
    }

    public boolean compressFile(String path, int w, int h, int size) {
        return compressFile(path, null, w, h, size);
    }

}
