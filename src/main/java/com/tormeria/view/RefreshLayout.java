/*
 * Watches every touch in dispatchTouchEvent before passing it on unchanged, recording where the
 * gesture began and where it is now. On ACTION_UP, canLoad requires a listener, loadMore on, no
 * load or refresh running, an upward drag longer than the touch slop, and the list's last row
 * fully shown. load then raises the loading flag before calling onLoad, so a second gesture cannot
 * trigger it again. The list is the first AbsListView found depth-first among the children, and it
 * is cached; only a ListView gets the footer.
 */
package com.tormeria.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-down refresh plus load-more: when the list is dragged up at its last row, onLoad is called
 * once and a "加载中..." footer shows until setLoading(false). Load-more stays off until
 * setLoadMore(true).
 */
public class RefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private AbsListView listView;
    private TextView footerView;
    private OnLoadListener onLoadListener;
    /**
     * Blocks further onLoad calls until setLoading(false) clears it.
     */
    private boolean loading;
    private boolean loadMore;
    private float downY;
    private float lastY;

    public interface OnLoadListener {
        void onLoad();
    }

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        AbsListView list = findListView();
        // For a GridView or other non-ListView the flag is still set, but no footer is shown.
        if (!(list instanceof ListView)) {
            return;
        }
        ListView lv = (ListView) list;
        if (loading) {
            if (footerView == null) {
                footerView = new TextView(getContext());
                footerView.setGravity(Gravity.CENTER);
                // 12 dp in pixels; at density 2.0 that is 24 px.
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                footerView.setPadding(pad, pad, pad, pad);
                footerView.setText("加载中...");
            }
            // If the list already has any footer, its own or this one, no loading footer is added.
            if (lv.getFooterViewsCount() == 0) {
                // No data object and not selectable, so the footer row cannot be picked as an
                // item.
                lv.addFooterView(footerView, null, false);
            }
        } else if (footerView != null) {
            lv.removeFooterView(footerView);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                lastY = event.getY();
                if (canLoad()) {
                    load();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean canLoad() {
        // The finger must have moved up: down at 800 and up at 760 with a slop of 24 gives 40 >
        // 24.
        return onLoadListener != null && loadMore && !loading && !isRefreshing()
                && downY - lastY > touchSlop && isListAtBottom();
    }

    private boolean isListAtBottom() {
        AbsListView list = findListView();
        if (list == null || list.getAdapter() == null || list.getCount() == 0) {
            return false;
        }
        // getCount includes header and footer rows, so the last of them must be visible.
        if (list.getLastVisiblePosition() != list.getCount() - 1) {
            return false;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // The last child must end at or above the bottom padding, that is, be fully on screen.
        return last != null && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    private void load() {
        loading = true;
        onLoadListener.onLoad();
        // If onLoad finished at once and called setLoading(false), no footer is added.
        if (loading) {
            setLoading(true);
        }
    }

    private AbsListView findListView() {
        // A null result is not cached, so the search repeats until a list appears.
        if (listView == null) {
            listView = findList(this);
        }
        return listView;
    }

    private static AbsListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbsListView) {
                return (AbsListView) child;
            }
            if (child instanceof ViewGroup) {
                AbsListView found = findList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
