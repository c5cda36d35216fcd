package com.tormeria.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Rounds only the chosen corners of an image. corners is a bit set: 1 top left, 2 top right,
 * 4 bottom left, 8 bottom right (3 rounds the two top corners).
 */
public class FlexibleRoundedBitmapDisplayer implements BitmapDisplayer {
    private static final int TOP_LEFT = 1;
    private static final int TOP_RIGHT = 2;
    private static final int BOTTOM_LEFT = 4;
    private static final int BOTTOM_RIGHT = 8;

    private final int cornerRadius;
    private final int corners;

    public FlexibleRoundedBitmapDisplayer(int cornerRadius, int corners) {
        this.cornerRadius = cornerRadius;
        this.corners = corners;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        imageAware.setImageDrawable(new CornerDrawable(bitmap, cornerRadius, corners));
    }

    /** Draws the rounded image, then squares off the corners that are not chosen. */
    private static class CornerDrawable extends RoundedBitmapDisplayer.RoundedDrawable {
        private final int corners;

        CornerDrawable(Bitmap bitmap, int cornerRadius, int corners) {
            super(bitmap, cornerRadius, 0);
            this.corners = corners;
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            RectF r = mRect;
            float c = cornerRadius;
            if ((corners & TOP_LEFT) == 0)
                canvas.drawRect(r.left, r.top, r.left + c, r.top + c, paint);
            if ((corners & TOP_RIGHT) == 0)
                canvas.drawRect(r.right - c, r.top, r.right, r.top + c, paint);
            if ((corners & BOTTOM_LEFT) == 0)
                canvas.drawRect(r.left, r.bottom - c, r.left + c, r.bottom, paint);
            if ((corners & BOTTOM_RIGHT) == 0)
                canvas.drawRect(r.right - c, r.bottom - c, r.right, r.bottom, paint);
        }
    }
}
