/*
 * Draws a WheelAdapter's items in 40dp rows and keeps a pixel scroll position whose nearest row is
 * the current item. Drags change the position directly, while flings and taps hand it to a
 * Scroller that computeScroll plays back frame by frame. Every finished motion ends in justify, so
 * the wheel rests on a whole row. Each change of the rounded item, from a touch, an animation or
 * setCurrentItem, is reported synchronously to the changing listeners with the old and new index.
 */
package com.tormeria.activity.weight.picktime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of a WheelAdapter's texts. The middle row is the current item; dragging and
 * flinging move it and it settles on a whole row. A tap on a row moves that row to the middle.
 */
public class WheelView extends View {
    /**
     * onMeasure asks for this many rows of height.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    /**
     * 40dp in pixels, for example 120 at density 3.
     */
    private final int itemHeight;
    private final int touchSlop;
    private final int minFlingVelocity;

    private WheelAdapter adapter;
    /** Scroll position in pixels: item i is in the middle at i * itemHeight. */
    private int position;
    private int currentItem;
    /**
     * Becomes true once a move passes the touch slop; at release it decides between fling-or-snap
     * and a tap.
     */
    private boolean dragged;
    private float downY;
    /**
     * Y of the previous event, so each move scrolls by its own delta.
     */
    private float lastY;
    private VelocityTracker velocityTracker;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Keeps the current index if it still fits the new adapter, otherwise moves to the last
        // item; listeners hear of that move.
        setCurrentItem(Math.min(currentItem, Math.max(0, count() - 1)));
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        // Clamps into range; with an empty adapter this gives -1, and the next line's max turns it
        // into 0.
        index = Math.max(0, Math.min(count() - 1, index));
        position = Math.max(0, index) * itemHeight;
        updateCurrentItem();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int maxPosition() {
        return Math.max(0, count() - 1) * itemHeight;
    }

    private void updateCurrentItem() {
        // Rounds to the nearest row: with itemHeight 120, position 250 gives row 2, and 300 gives
        // 3 because 2.5 rounds up.
        int item = count() == 0 ? 0 : Math.round((float) position / itemHeight);
        item = Math.max(0, Math.min(Math.max(0, count() - 1), item));
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            for (OnWheelChangedListener listener : changingListeners) {
                // Listeners run before this returns, so one may change the adapter or item from
                // inside the callback.
                listener.onChanged(this, old, item);
            }
        }
    }

    private void scrollToPosition(int newPosition) {
        // Clamps to 0..maxPosition, which is why dragging past either end stops at the first or
        // last item.
        position = Math.max(0, Math.min(maxPosition(), newPosition));
        updateCurrentItem();
        invalidate();
    }

    /**
     * Settles on the nearest whole row.
     */
    private void justify() {
        int target = Math.round((float) position / itemHeight) * itemHeight;
        target = Math.max(0, Math.min(maxPosition(), target));
        if (target != position) {
            // A 200 ms animation to the target row, played back by computeScroll.
            scroller.startScroll(0, position, 0, target - position, 200);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // True while the Scroller runs, including its last step, so the final position is applied
        // before isFinished is checked.
        if (scroller.computeScrollOffset()) {
            scrollToPosition(scroller.getCurrY());
            if (scroller.isFinished()) {
                // A fling can stop at any pixel, so justify snaps it to a row. After a snap that
                // already sits on a row, justify does nothing, which ends the cycle.
                justify();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items there is nothing to scroll, so the event is declined.
        if (count() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downY = event.getY();
                lastY = downY;
                dragged = false;
                // Stops enclosing views from taking over the vertical gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragged && Math.abs(event.getY() - downY) > touchSlop) {
                    dragged = true;
                }
                if (dragged) {
                    // A finger moving up, with Y falling, raises position and brings later items
                    // to the middle.
                    scrollToPosition(position + (int) (lastY - event.getY()));
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged) {
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // The velocity is negated for the same reason, and the fling is bounded to
                        // the item range.
                        scroller.fling(0, position, 0, -velocity, 0, 0, 0, maxPosition());
                        invalidate();
                    } else {
                        justify();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Row offset of the tap from the middle row. With itemHeight 40 and height
                    // 200, the middle row starts at 80, so y 150 gives floor(1.75)=1 (the next
                    // item) and y 30 gives floor(-1.25)=-2.
                    int row = (int) Math.floor((event.getY() - (getHeight() - itemHeight) / 2f) / itemHeight);
                    int item = currentItem + row;
                    if (item >= 0 && item < count() && item != currentItem) {
                        scroller.startScroll(0, position, 0, item * itemHeight - position, 200);
                        invalidate();
                    }
                }
                // The tracker is released after every gesture; the next event obtains a fresh one.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = (int) (64 * density);
        if (adapter != null && adapter.getMaximumLength() > 0) {
            paint.setTextSize(18 * density);
            // The width of "0" at 18dp times the longest item length plus two, with 64dp as the
            // floor.
            width = Math.max(width, (int) (paint.measureText("0") * (adapter.getMaximumLength() + 2)));
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // Top of the middle row, where the upper divider is drawn; the lower one is a row further
        // down.
        float centerTop = (getHeight() - itemHeight) / 2f;
        paint.setColor(0xFFDDDDDD);
        paint.setStrokeWidth(density);
        canvas.drawLine(0, centerTop, getWidth(), centerTop, paint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, paint);
        if (count() == 0) {
            return;
        }
        float x = getWidth() / 2f;
        // Covers the view's height plus one row on each side, clamped to the item range.
        int first = Math.max(0, (position - getHeight() / 2) / itemHeight - 1);
        int last = Math.min(count() - 1, (position + getHeight() / 2) / itemHeight + 1);
        for (int i = first; i <= last; i++) {
            String text = adapter.getItem(i);
            if (text == null) {
                continue;
            }
            // Item i sits i rows below the middle row's top, shifted up by the scroll position.
            float top = centerTop + i * itemHeight - position;
            boolean current = i == currentItem;
            paint.setColor(current ? Color.BLACK : Color.GRAY);
            // Because currentItem follows rounding, the larger black highlight switches halfway
            // between rows.
            paint.setTextSize((current ? 18 : 15) * density);
            // ascent is negative, so subtracting half of descent+ascent centres the text
            // vertically in its row.
            float y = top + itemHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text, x, y, paint);
        }
    }
}
