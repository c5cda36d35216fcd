// Replacement for the flowlayout library's TagAdapter: the items of a TagFlowLayout and the view built for each.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TagAdapter<T> {
    private final List<T> items;

    public TagAdapter(T[] items) {
        this(Arrays.asList(items));
    }

    public TagAdapter(List<T> items) {
        // Copied, unlike the library's adapter, which keeps and reads the caller's list.
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
