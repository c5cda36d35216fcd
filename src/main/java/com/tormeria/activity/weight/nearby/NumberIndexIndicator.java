/*
 * Shows a one-based page counter in a white TextView pinned to the top centre of a FrameLayout.
 * attach must run before onPageChanged; until then, or if it never runs, updates are ignored.
 */
package com.tormeria.activity.weight.nearby;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * "n/total" at the top of the viewer.
 */
public class NumberIndexIndicator {
    private TextView indexView;

    public void attach(FrameLayout parent) {
        indexView = new TextView(parent.getContext());
        indexView.setTextColor(Color.WHITE);
        indexView.setTextSize(18);
        // 16dp turned into pixels, so at density 3 each side gets 48 px of padding.
        int pad = (int) (16 * parent.getResources().getDisplayMetrics().density);
        indexView.setPadding(pad, pad, pad, pad);
        parent.addView(indexView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * position is zero-based and shown one-based, so position 2 with total 5 reads "3/5".
     */
    public void onPageChanged(int position, int total) {
        if (indexView != null) {
            indexView.setText((position + 1) + "/" + total);
        }
    }
}
