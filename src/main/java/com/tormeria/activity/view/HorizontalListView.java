/*
 * Lays out every adapter view in one row and scrolls the row by shifting it by offsetX, clamped
 * between 0 and maxOffsetX. Drags and flings go through a GestureDetector: drags change offsetX
 * directly, while flings run a Scroller whose position onLayout reads on each frame, posting
 * another layout until the fling is done. Any data change sets dataChanged, and the next measure
 * or layout then rebuilds every child from the adapter. The view intercepts a touch once it moves
 * sideways past the touch slop.
 */
package com.tormeria.activity.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A row of the adapter's views side by side that scrolls and flings horizontally.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Starts true so that the first measure pass builds the children.
     */
    private boolean dataChanged = true;
    /**
     * Pixels the row is shifted to the left; a drag can take it out of range, and onLayout clamps
     * it back.
     */
    private int offsetX;
    /**
     * Largest shift at which the last child still reaches the right padding edge; it is recomputed
     * on every layout.
     */
    private int maxOffsetX;
    private float downX;
    private final int touchSlop;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    /**
     * Turns any adapter change into a rebuild on the next layout pass; an invalidation is treated
     * the same way.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a fling in progress, so a touch halts the row where it is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so the row moves with the
                // finger; for example, a drag 30 pixels to the left adds 30 to offsetX.
                offsetX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling is negative but must increase
                // offsetX; the bounds 0 and maxOffsetX keep the fling inside the row.
                scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, maxOffsetX, 0, 0);
                requestLayout();
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter, so that its changes stop triggering rebuilds here.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts at the left edge with any fling stopped, and then is rebuilt at
        // once.
        offsetX = 0;
        scroller.forceFinished(true);
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Throws every child away and inflates one view per adapter position with no view recycling,
     * so the cost grows with the count.
     */
    private void fillViews() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // Views that come without layout params get wrap-content width and the full
                // height.
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout does not request another layout, so this can run inside
                // onMeasure and onLayout without looping.
                addViewInLayout(child, -1, params, true);
            }
        }
        dataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            fillViews();
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int paddingV = getPaddingTop() + getPaddingBottom();
        // Children may be as tall as the height left after padding, or any height when the parent
        // sets no limit.
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - paddingV), MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams p = child.getLayoutParams();
            // A fixed width is kept exactly; any other width, including match-parent, is measured
            // without a limit, so a child takes its natural width.
            int childWidthSpec = p.width > 0
                    ? MeasureSpec.makeMeasureSpec(p.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // A fixed child height overrides the shared spec.
            int heightSpec = p.height > 0 ? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY) : childHeightSpec;
            child.measure(childWidthSpec, heightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Takes the exact height, or the tallest child plus padding, capped by an AT_MOST limit;
        // for example, with AT_MOST 200, a tallest child of 150 and padding 20, the height is 170.
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize
                : heightMode == MeasureSpec.AT_MOST ? Math.min(heightSize, maxHeight + paddingV) : maxHeight + paddingV;
        // The width always takes the size from the spec, whatever its mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (dataChanged) {
            fillViews();
            // Children rebuilt at layout time have not been measured yet, so they are measured
            // here at the current size before they are placed.
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        }
        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            totalWidth += getChildAt(i).getMeasuredWidth();
        }
        // For example, three children 120 wide give 360; with a width of 300 and padding of 10 on
        // each side, 360 − 280 leaves a maximum shift of 80, and a row that fits gives 0.
        maxOffsetX = Math.max(0, totalWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
        if (scroller.computeScrollOffset()) {
            // During a fling the scroller's position replaces the drag offset.
            offsetX = scroller.getCurrX();
        }
        // Clamping here also corrects drags that went past either end, and cases where the content
        // shrank.
        offsetX = Math.max(0, Math.min(maxOffsetX, offsetX));
        int x = getPaddingLeft() - offsetX;
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Each step of the fling needs one more layout pass, so a new pass is posted until the
        // scroller finishes.
        if (!scroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // The down event is passed to the detector here, because a child may consume it
                // and the detector would not otherwise see where the gesture began.
                gestureDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the horizontal movement passes the slop, the gesture is taken from the
                // children and the parents are told not to intercept it.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to the inherited handling only when the detector does not consume the event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
