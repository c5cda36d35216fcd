// Replacement for the pull-to-refresh library's base view: wraps a scrolling view; pulling down at its top or up at its end
// (as the mode allows) past a threshold shows a refreshing label and calls the listener until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    // The finger travels this many times the distance the label moves.
    private static final float FRICTION = 2f;

    /**
     * Only two modes exist here, whereas the library also has DISABLED, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView headerLabel;
    private final TextView footerLabel;
    private final int touchSlop;
    private final int releaseDistance;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;

    // The gesture in progress: where it began, and which edge is being pulled (null = none yet).
    private float initialY;
    private Boolean pullingFromStart;
    private int pullDistance;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = Math.round(60 * getResources().getDisplayMetrics().density);
        headerLabel = newLabel(context);
        footerLabel = newLabel(context);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addLabels(headerLabel, footerLabel);
    }

    /**
     * Creates the scrolling view this layout wraps; called once, from the constructor, so it must
     * not rely on the subclass's own fields.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Places the pull labels: the header above the wrapped view, the footer below it. A subclass
     * may place them inside its view instead.
     */
    protected void addLabels(View header, View footer) {
        super.addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Children declared inside this layout in XML belong to the wrapped view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Only the two-method listener is taken, whereas the library also accepts the one-method
     * OnRefreshListener.
     */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the refreshing label at the top, as a pull-down would; the caller does the loading itself. */
    public void setRefreshing() {
        // The library's setRefreshing goes on to call the refresh listener once its header is
        // shown; this one only shows the label.
        if (!refreshing) {
            refreshing = true;
            showLabel(headerLabel, "正在刷新...", 0);
        }
    }

    /** The load ended: hides the labels so a new pull can start. */
    public void onRefreshComplete() {
        // The labels hide at once and a pull in progress also ends, whereas the library resets
        // only while refreshing and scrolls back smoothly.
        refreshing = false;
        pullingFromStart = null;
        headerLabel.setVisibility(GONE);
        footerLabel.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN && !refreshing;
    }

    /** Follows one gesture; true once it has become a pull that this layout handles. */
    private boolean track(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                pullingFromStart = null;
                pullDistance = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialY;
                if (pullingFromStart == null) {
                    if (dy > touchSlop && !refreshableView.canScrollVertically(-1)) {
                        pullingFromStart = true;
                    } else if (dy < -touchSlop && mode == Mode.BOTH && !refreshableView.canScrollVertically(1)) {
                        pullingFromStart = false;
                    } else {
                        return false;
                    }
                }
                pullDistance = Math.max(0, Math.round((pullingFromStart ? dy : -dy) / FRICTION));
                boolean release = pullDistance >= releaseDistance;
                if (pullingFromStart) {
                    showLabel(headerLabel, release ? "释放立即刷新" : "下拉刷新", pullDistance);
                } else {
                    showLabel(footerLabel, release ? "释放立即加载" : "上拉加载更多", pullDistance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullingFromStart == null) {
                    return false;
                }
                boolean fromStart = pullingFromStart;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullDistance >= releaseDistance) {
                    refresh(fromStart);
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return pullingFromStart != null;
        }
    }

    private void refresh(boolean fromStart) {
        refreshing = true;
        pullingFromStart = null;
        if (fromStart) {
            showLabel(headerLabel, "正在刷新...", 0);
        } else {
            showLabel(footerLabel, "正在加载...", 0);
        }
        if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void showLabel(TextView label, String text, int extra) {
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        label.setText(text);
        if (label == headerLabel) {
            // The pull shows as the label's growing padding, whereas the library scrolls the whole
            // layout to reveal its loading header or footer.
            label.setPadding(0, pad + extra, 0, pad);
        } else {
            label.setPadding(0, pad, 0, pad + extra);
        }
        label.setVisibility(VISIBLE);
    }

    private static TextView newLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.DKGRAY);
        label.setVisibility(GONE);
        return label;
    }
}
