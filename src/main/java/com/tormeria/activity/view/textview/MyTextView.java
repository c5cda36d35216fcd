/*
 * Draws its text itself at a horizontal offset x, which a Runnable posted to the view's own
 * message queue moves left by two pixels every 20 ms. init fixes the run width and the text width
 * and puts the text just past the right edge, so it must run before startScroll and again after
 * the text changes. startScroll and stopScroll switch the loop through the scrolling flag and the
 * queued callback.
 */
package com.tormeria.activity.view.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * LED line: after init, startScroll runs the text from the right edge to the left in a loop and
 * stopScroll holds it.
 */
public class MyTextView extends TextView implements Runnable {
    private static final int STEP_PX = 2;
    private static final int FRAME_MS = 20;

    private float textWidth;
    private float viewWidth;
    private float x;
    private boolean scrolling;

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures the current text and takes the screen width as the run width.
     */
    public void init(WindowManager windowManager) {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Before the first layout getWidth() is 0, so the screen width is used as the run width
        // instead.
        viewWidth = getWidth() > 0 ? getWidth() : dm.widthPixels;
        textWidth = getPaint().measureText(getText().toString());
        // Starting at x = viewWidth puts the text's left edge on the right border, fully hidden.
        x = viewWidth;
        invalidate();
    }

    public void startScroll() {
        scrolling = true;
        // Removing first keeps repeated startScroll calls from queuing two loops that would run at
        // double speed.
        removeCallbacks(this);
        post(this);
    }

    public void stopScroll() {
        scrolling = false;
        removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!scrolling) {
            return;
        }
        x -= STEP_PX;
        // Once the text's right end has left the view it restarts at the right edge; e.g. with
        // textWidth 300 the first x below -300 wraps back to viewWidth.
        if (x < -textWidth) {
            x = viewWidth;
        }
        invalidate();
        postDelayed(this, FRAME_MS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // viewWidth is 0 until init has run, and until then the text draws the usual TextView way.
        if (viewWidth == 0) {
            super.onDraw(canvas);
            return;
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        // Ascent is negative, so this puts the baseline where the glyphs' vertical centre lands on
        // the view's middle.
        float y = (getHeight() - paint.descent() - paint.ascent()) / 2f;
        canvas.drawText(getText().toString(), x, y, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the queued frame so the loop stops posting itself once the view is detached.
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
