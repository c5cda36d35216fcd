// Replacement for the pull-to-refresh library's scroll view: a ScrollView holding the content declared inside this layout.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context, attrs);
        // The id stays on this layout alone, so findViewById and saved state find one view.
        scrollView.setId(View.NO_ID);
        return scrollView;
    }
}
