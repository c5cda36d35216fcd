/*
 * Paints a round action button around an ImageView's normal drawing: first a 56 dp filled circle,
 * then the image fitted inside 16 dp padding, then the content description centred as white bold
 * text. Every drawable state change triggers a redraw, so the circle dims while pressed.
 */
package com.tormeria.activity.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round button: a filled circle with its image in the middle and its content description as a
 * short label over it.
 */
public class FloatingActionButton extends ImageView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes in pixels: e.g. at density 2 the button is 112 px and the padding 32 px, leaving a
        // 48 px square for the image.
        size = (int) (56 * density);
        int padding = (int) (16 * density);
        setPadding(padding, padding, padding, padding);
        setScaleType(ScaleType.FIT_CENTER);
        setClickable(true);
        circlePaint.setColor(0xFFE53935);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(11 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 56 dp unless the parent's spec is EXACTLY another size or AT_MOST a
        // smaller one.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius comes from the shorter side, so the circle stays round and inside the view
        // when it is not square.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        // Alpha 200 of 255 makes the pressed circle slightly see-through.
        circlePaint.setAlpha(isPressed() ? 200 : 255);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, circlePaint);
        // Called after the circle so the image draws on top of it, and before the label so the
        // text stays readable.
        super.onDraw(canvas);
        CharSequence label = getContentDescription();
        if (!TextUtils.isEmpty(label)) {
            // Moves the baseline down by half of ascent plus descent, so the label's glyphs centre
            // on the middle of the circle.
            float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(label.toString(), getWidth() / 2f, y, textPaint);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressing changes only the drawable state, so this redraw is what lets onDraw pick up the
        // new isPressed value.
        invalidate();
    }
}
