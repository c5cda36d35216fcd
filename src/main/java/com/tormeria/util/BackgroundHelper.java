/*
 * Builds pressed and focused background drawables for views from drawable resource IDs. The class
 * extends View only so that it can call getResources(), and one shared instance is created from
 * the application context. setbg passes its IDs to getStateListDrawable. With a single ID,
 * getDrawableFocused makes a darker copy of the bitmap and uses it for the pressed and focused
 * states.
 */
package com.tormeria.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.tormeria.BaseApplication;

/**
 * 设置view的背景
 */
public class BackgroundHelper extends View {
    private static BackgroundHelper helper;

    private BackgroundHelper(Context context) {
        super(context);
    }

    /**
     * Created on the first call from BaseApplication.appContext, which must already exist; later
     * calls reuse it.
     */
    public static BackgroundHelper getInstance() {
        if (helper == null) {
            helper = new BackgroundHelper(BaseApplication.appContext);
        }
        return helper;
    }

    /**
     * 设置View为图片背景
     *
     * @param view      	要设置背景的View
     * @param resources 	状态资源ID数组，见 getStateListDrawable
     */
    public void setbg(View view, int... resources) {
        StateListDrawable drawable = getStateListDrawable(resources);
        view.setBackgroundDrawable(drawable);
    }


    /**
     * @param resources 	状态资源ID数组，1个为默认状态，和自动变暗的按下效果；2个为默认和按下/焦点状态；3个为默认,焦点和按下状态；
     */
    public StateListDrawable getStateListDrawable(int... resources) {
        StateListDrawable drawable = new StateListDrawable();
        // With no IDs, the StateListDrawable is returned with no states added.
        if (resources== null || resources.length == 0) {
            return drawable;
        }

        Drawable normalbg = getResources().getDrawable(resources[0]);
        Drawable focusedbg = null;
        Drawable selectedbg = null;
        if (resources.length == 1) {
            //默认和自动变暗
            selectedbg = getDrawableFocused(((BitmapDrawable) normalbg).getBitmap());
            focusedbg = selectedbg;
        } else if (resources.length == 2) {
            //默认和选定
            selectedbg = getResources().getDrawable(resources[1]);
            focusedbg = selectedbg;
        } else if (resources.length == 3) {
            //默认,焦点和按下
            focusedbg = getResources().getDrawable(resources[1]);
            selectedbg = getResources().getDrawable(resources[2]);
        }
        // StateListDrawable uses the first entry whose state set matches, so pressed is added
        // before focused and enabled, and EMPTY_STATE_SET goes last as the catch-all for any other
        // state.
        drawable.addState(View.PRESSED_ENABLED_STATE_SET, selectedbg);
        drawable.addState(View.ENABLED_FOCUSED_STATE_SET, focusedbg);
        drawable.addState(View.ENABLED_STATE_SET, normalbg);
        drawable.addState(View.FOCUSED_STATE_SET, focusedbg);
        drawable.addState(View.EMPTY_STATE_SET, normalbg);
        return drawable;
    }

    /**
     * 获取选中状态背景,即比原图片暗
     */
    private Drawable getDrawableFocused(Bitmap bitmap) {
        // The result is drawn into a new ARGB_8888 bitmap of the same size, so the source bitmap
        // is left unchanged.
        Bitmap focBm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix cMatrix = new ColorMatrix();
        // Subtracts 45 from each of red, green and blue and keeps alpha; for example, a pixel at
        // (200, 120, 30) becomes (155, 75, 0), because results are clamped at zero.
        cMatrix.set(new float[]{
                1, 0, 0, 0, -45,
                0, 1, 0, 0, -45,
                0, 0, 1, 0, -45,
                0, 0, 0, 1, 0});
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));// 设置颜色变换效果
        Canvas canvas = new Canvas(focBm);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return new BitmapDrawable(getResources(), focBm);
    }

}
