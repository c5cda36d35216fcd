// Replacement for the pull-to-refresh library's list: a ListView whose first and last rows hold the pull labels
// (so the caller's items start at list position 1).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // The id stays on this layout alone, so findViewById and saved state find one view.
        listView.setId(View.NO_ID);
        return listView;
    }

    @Override
    protected void addLabels(View header, View footer) {
        FrameLayout headerRow = new FrameLayout(getContext());
        headerRow.addView(header);
        getRefreshableView().addHeaderView(headerRow, null, false);
        FrameLayout footerRow = new FrameLayout(getContext());
        footerRow.addView(footer);
        getRefreshableView().addFooterView(footerRow, null, false);
    }
}
