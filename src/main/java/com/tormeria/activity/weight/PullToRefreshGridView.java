/*
 * Plugs a HeaderGridView into the library's PullToRefreshBase as its refreshable view. The base
 * class handles the pull gestures and labels; this class only builds the grid and forwards the
 * scroll listener to it.
 */
package com.tormeria.activity.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh around a HeaderGridView: pull down at the top to refresh, up at the end to load
 * more. The pull labels sit outside the grid, so grid positions are not shifted.
 */
public class PullToRefreshGridView extends PullToRefreshBase<HeaderGridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
        // The grid gets this layout's own XML attributes, so grid settings written on this layout
        // apply to the inner grid.
        HeaderGridView gridView = new HeaderGridView(context, attrs);
        // The id stays on this layout alone, so findViewById finds one view.
        gridView.setId(View.NO_ID);
        return gridView;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Scroll events come from the inner grid, so callers watch the list's scrolling through
        // this method.
        getRefreshableView().setOnScrollListener(listener);
    }
}
