/*
 * Keeps one centred spinner per pager page, keyed by page position, so asynchronous load callbacks
 * can show or hide the right one. attach creates and records a bar, onStart and onFinish toggle
 * it, and detach forgets it. After detach, late callbacks for that position do nothing.
 */
package com.tormeria.activity.weight.nearby;

import android.util.SparseArray;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner in the middle of each page while its image loads.
 */
public class ProgressBarIndicator {
    /**
     * A new ProgressBar is visible by default, so each spinner shows from attach until onFinish
     * hides it.
     */
    private final SparseArray<ProgressBar> bars = new SparseArray<>();

    public void attach(int position, FrameLayout parent) {
        ProgressBar bar = new ProgressBar(parent.getContext());
        parent.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Attaching again at the same position replaces the stored bar.
        bars.put(position, bar);
    }

    public void onStart(int position) {
        ProgressBar bar = bars.get(position);
        if (bar != null) {
            bar.setVisibility(ProgressBar.VISIBLE);
        }
    }

    public void onFinish(int position) {
        ProgressBar bar = bars.get(position);
        if (bar != null) {
            bar.setVisibility(ProgressBar.GONE);
        }
    }

    /**
     * Only drops the reference; the view goes away with the page that holds it.
     */
    public void detach(int position) {
        bars.remove(position);
    }
}
