/*
 * Lays out two children side by side and shifts both left by offset, which is always clamped
 * between 0 and the second child's width. Horizontal drags past the touch slop change offset and
 * stop the parent from taking the gesture. On release the row snaps fully open or shut and reports
 * to the SwipeDeleteManager singleton, which closes any other open row.
 */
package com.tormeria.activity.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row whose first child is the content and whose second child (e.g. a delete button) lies
 * to its right. Swiping left slides the content over to show the second child; only one row is
 * open at a time (SwipeDeleteManager).
 */
public class SwipeDeleteLayout extends FrameLayout {
    /**
     * How far a finger must move before a touch counts as a drag, in pixels for this screen.
     */
    private final int touchSlop;
    private float downX;
    private float lastX;
    /**
     * Pixels the content is slid left: 0 is closed and menuWidth() is fully open.
     */
    private int offset;
    private boolean dragging;

    public SwipeDeleteLayout(Context context) {
        this(context, null);
    }

    public SwipeDeleteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int menuWidth() {
        // Uses the measured width, so it is 0 before the first measure pass or when there is only
        // one child.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (getChildCount() > 0) {
            // The content keeps its full width and slides off the left edge by offset.
            getChildAt(0).layout(-offset, 0, width - offset, height);
        }
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            // The menu starts just past the right edge and comes in by offset; e.g. width 400,
            // menu 120 and offset 120 place it from 280 to 400.
            menu.layout(width - offset, 0, width - offset + menu.getMeasuredWidth(), height);
        }
    }

    private void setOffset(int newOffset) {
        offset = Math.max(0, Math.min(menuWidth(), newOffset));
        // A new layout pass is needed because offset changes where onLayout places the children.
        requestLayout();
    }

    public void close() {
        setOffset(0);
        // clear does nothing unless this row is the one the manager has on record.
        SwipeDeleteManager.getInstance().clear(this);
    }

    private void open() {
        // Registering first lets the manager close the previously open row before this one slides
        // out.
        SwipeDeleteManager.getInstance().setOpen(this);
        setOffset(menuWidth());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastX = downX;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance is tested, so vertical movement alone never starts a
                // drag and the list can still scroll.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    // Stops the parent list from taking the rest of the gesture once a swipe has
                    // begun.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Returning true takes over the gesture; later MOVE events reach onTouchEvent
                    // with dragging already set.
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastX = downX;
                // Consuming DOWN is what brings the MOVE and UP events that follow here when no
                // child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // A finger moving left makes lastX - x positive and slides the content further
                    // left; e.g. moving from x 200 to 190 adds 10.
                    setOffset(offset + (int) (lastX - ev.getX()));
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the menu width it snaps open; e.g. with a 120 px menu an offset of 61
                // or more opens, anything less closes.
                if (offset > menuWidth() / 2) {
                    open();
                } else {
                    close();
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
