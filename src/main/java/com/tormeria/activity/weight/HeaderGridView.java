/*
 * Puts full-width header views above a GridView's items by wrapping the caller's adapter. Every
 * header takes a whole row of positions: the row's first position returns a FullWidthLayout
 * holding the header at the grid's inner width, and the rest return invisible RowFillers as tall
 * as the header. Item positions are shifted by the header count times the column count and passed
 * to the wrapped adapter. Header and filler views are made on first request and kept, so each
 * header view keeps a single parent.
 */
package com.tormeria.activity.weight;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with full-width header views above its items. Each header fills one whole row, so
 * it takes numColumns positions: with one header and two columns the first item is at position 2.
 * Headers must be added before setAdapter.
 */
public class HeaderGridView extends GridView {
    /**
     * List order is row order: headers.get(i) fills row i.
     */
    private final List<View> headers = new ArrayList<>();
    /** The column count asked for; set in the super constructor when the layout gives one. */
    private int requestedColumns;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        headers.add(view);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed on as null, since there is nothing to wrap.
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Kept here because getNumColumns() reports the real count only after layout; a value that
        // is not positive, such as AUTO_FIT, leaves columns() to fall back on getNumColumns().
        requestedColumns = numColumns;
    }

    /**
     * The asked-for column count: the grid's own count is known only after a layout pass.
     */
    private int columns() {
        // Falls back to 1 so header positions and the division in getView never use zero; with one
        // column each header takes a single position.
        int n = requestedColumns > 0 ? requestedColumns : getNumColumns();
        return n > 0 ? n : 1;
    }

    /**
     * Holds a header and takes the grid's full inner width, beyond its own column.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's measured width less its padding; this is zero before the grid is
            // measured, and then the column's own spec is kept.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            // EXACTLY makes the header wider than its column, and GridView lays a child out at its
            // measured width, so the header spans the whole row from the first column.
            super.onMeasure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : widthMeasureSpec,
                    heightMeasureSpec);
        }
    }

    /**
     * Fills the rest of a header's row; as tall as the header so the next row starts below it.
     */
    private static class RowFiller extends View {
        private final View header;

        RowFiller(Context context, View header) {
            super(context);
            this.header = header;
            // INVISIBLE keeps the filler's cell in the row but draws nothing, so the header that
            // spans across it stays visible.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Copies the header's height as last measured, so the filled cells match the header's
            // row height.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends android.widget.BaseAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;
        /**
         * One FullWidthLayout per header, indexed like headers and reused on every call.
         */
        private final List<FullWidthLayout> headerLayouts = new ArrayList<>();
        /**
         * fillers.get(h) holds the RowFillers for header row h, where index c - 1 serves column c.
         */
        private final List<List<View>> fillers = new ArrayList<>();

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Relays the wrapped adapter's change events so the grid re-reads counts and views
            // through this wrapper.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /**
         * e.g. 2 headers in 3 columns take positions 0 to 5, and the first item is at position 6.
         */
        private int headerPositions() {
            return headers.size() * columns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerPositions() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int p = position - headerPositions();
            // Header positions have no data item: the item is null and the id is -1.
            return p < 0 ? null : adapter.getItem(p);
        }

        @Override
        public long getItemId(int position) {
            int p = position - headerPositions();
            return p < 0 ? -1 : adapter.getItemId(p);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are never enabled, so with any header present this must be false.
            return headers.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int p = position - headerPositions();
            return p >= 0 && adapter.isEnabled(p);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int p = position - headerPositions();
            // ITEM_VIEW_TYPE_IGNORE keeps header and filler views out of the recycler, so they are
            // never handed back to the wrapped adapter as convertView.
            return p < 0 ? ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(p);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int p = position - headerPositions();
            if (p >= 0) {
                return adapter.getView(p, convertView, parent);
            }
            // e.g. with 3 columns position 4 is header 1, column 1, which is a filler.
            int header = position / columns();
            int column = position % columns();
            // Builds layouts in order up to the requested header, so layout i always wraps
            // headers.get(i).
            while (headerLayouts.size() <= header) {
                int i = headerLayouts.size();
                FullWidthLayout layout = new FullWidthLayout(getContext());
                View view = headers.get(i);
                // A view can have only one parent, so a header still held elsewhere, such as by a
                // layout from an earlier adapter, is detached first.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                layout.addView(view);
                headerLayouts.add(layout);
                fillers.add(new ArrayList<View>());
            }
            FullWidthLayout layout = headerLayouts.get(header);
            if (column == 0) {
                return layout;
            }
            List<View> rowFillers = fillers.get(header);
            // Grows the list until it holds column c, so later requests for the same cell get the
            // same filler.
            while (rowFillers.size() < column) {
                rowFillers.add(new RowFiller(getContext(), layout));
            }
            return rowFillers.get(column - 1);
        }
    }
}
