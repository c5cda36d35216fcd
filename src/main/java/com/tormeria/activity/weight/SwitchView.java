package com.tormeria.activity.weight;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A drawn on/off switch. getState() is STATE_SWITCH_ON (4) or STATE_SWITCH_OFF (1). A tap asks the
 * OnStateChangedListener, which turns the switch with toggleSwitch or setState; without a listener
 * the tap turns it directly.
 */
public class SwitchView extends View {
    public static final int STATE_SWITCH_OFF = 1;
    public static final int STATE_SWITCH_ON = 4;

    private static final int COLOR_ON = 0xFF4CAF50;
    private static final int COLOR_OFF = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int state = STATE_SWITCH_OFF;
    /** 0 = thumb at the left (off), 1 = at the right (on). */
    private float position;
    private ValueAnimator animator;
    private OnStateChangedListener listener;

    public interface OnStateChangedListener {
        void toggleToOn();

        void toggleToOff();
    }

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = state == STATE_SWITCH_ON;
                if (listener == null) {
                    toggleSwitch(on ? STATE_SWITCH_OFF : STATE_SWITCH_ON);
                } else if (on) {
                    listener.toggleToOff();
                } else {
                    listener.toggleToOn();
                }
            }
        });
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(boolean on) {
        toggleSwitch(on ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
    }

    /**
     * Moves the switch to STATE_SWITCH_ON or STATE_SWITCH_OFF; the listener is not called.
     */
    public void toggleSwitch(int newState) {
        if (newState != STATE_SWITCH_ON && newState != STATE_SWITCH_OFF) {
            return;
        }
        state = newState;
        float target = newState == STATE_SWITCH_ON ? 1f : 0f;
        if (animator != null) {
            animator.cancel();
        }
        if (!isAttachedToWindow()) {
            position = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;
        rect.set(left, top, left + w, top + h);
        paint.setColor(blend(COLOR_OFF, COLOR_ON, position));
        canvas.drawRoundRect(rect, radius, radius, paint);
        float margin = h * 0.08f;
        float cx = left + radius + (w - h) * position;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius - margin, paint);
    }

    private static int blend(int from, int to, float f) {
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.rgb(r, g, b);
    }
}
