/*
 * Draws a pill-shaped track in the on or off colour with a white round thumb placed by position. A
 * tap never changes the state by itself: it calls toggleToOn or toggleToOff on the listener, and
 * only toggleSwitch or setState change the state and move the thumb. A listener that does not call
 * them leaves the switch as it was.
 */
package com.tormeria.activity.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A drawn on/off switch. getState() is STATE_SWITCH_ON (4) or STATE_SWITCH_OFF (1). A tap asks the
 * OnStateChangedListener, which turns the switch with toggleSwitch or setState.
 */
public class SwitchView extends View {
    public static final int STATE_SWITCH_OFF = 1;
    public static final int STATE_SWITCH_ON = 4;

    private static final int COLOR_ON = 0xFF4CAF50;
    private static final int COLOR_OFF = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Any value other than STATE_SWITCH_ON draws as off.
     */
    private int state = STATE_SWITCH_OFF;
    /** 0 = thumb at the left (off), 1 = at the right (on). */
    private float position;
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
        // The listener must be set before the switch is tapped, since the click calls it directly.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the listener for the opposite of the current state.
                if (state == STATE_SWITCH_ON) {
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
        state = newState;
        // The thumb jumps straight to its end; nothing animates position between 0 and 1.
        position = newState == STATE_SWITCH_ON ? 1f : 0f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 52 by 32 dp, e.g. 104 by 64 px at density 2, unless the parent's spec sets
        // another size.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // Half the inner height turns the track's ends into semicircles.
        float radius = h / 2f;
        rect.set(left, top, left + w, top + h);
        paint.setColor(state == STATE_SWITCH_ON ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The thumb is inset by 8% of the height so a rim of track shows around it.
        float margin = h * 0.08f;
        // The thumb's centre travels w - h: e.g. w 104, h 64 and left 0 give cx 32 when off and 72
        // when on.
        float cx = left + radius + (w - h) * position;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius - margin, paint);
    }
}
