/*
 * Scrolls a RecyclerView by two pixels on both axes every 16 ms through a Runnable it posts to
 * itself. Two flags gate the loop: canRun is the caller's start or stop choice, and running is
 * whether frames are being scheduled now. Touches pause and resume only running, so lifting a
 * finger restarts the loop only while start is still in effect.
 */
package com.tormeria.activity.weight;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A RecyclerView that, once started, keeps scrolling by a few pixels every frame. A touch pauses
 * it until the finger is lifted.
 */
public class AutoPollRecyclerView extends RecyclerView implements Runnable {
    private static final int STEP_PX = 2;
    private static final int FRAME_MS = 16;

    private boolean running;
    private boolean canRun;

    public AutoPollRecyclerView(Context context) {
        super(context);
    }

    public AutoPollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void run() {
        if (running && canRun) {
            // Scrolling both axes leaves the direction to the layout manager, which moves only
            // along the axes it can scroll.
            scrollBy(STEP_PX, STEP_PX);
            postDelayed(this, FRAME_MS);
        }
    }

    public void start() {
        canRun = true;
        resume();
    }

    public void stop() {
        canRun = false;
        pause();
    }

    private void resume() {
        running = true;
        // Clearing any queued frame first keeps a second resume from doubling the speed.
        removeCallbacks(this);
        postDelayed(this, FRAME_MS);
    }

    private void pause() {
        running = false;
        removeCallbacks(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pause();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (canRun) {
                    resume();
                }
                break;
        }
        // Events still reach RecyclerView, so the user can drag the list by hand while the loop is
        // paused.
        return super.onTouchEvent(e);
    }
}
