/*
 * Backs list views with one held List that getCount, getItem and the add methods all read,
 * treating a null list as empty. setList swaps the reference, while addList and addListTop grow
 * the held list in place, first creating an ArrayList if none is held. Every change ends with
 * notifyDataSetChanged so the attached view redraws. ViewHolder gives subclasses' getView a
 * per-row cache of child views.
 */
package com.tormeria;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a List of T, which may be null until setList is called.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    protected Context context;
    protected List<T> list;

    public BaseAdapter(Context context) {
        this.context = context;
    }

    public BaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Returns null for a position outside the list.
     */
    @Override
    public T getItem(int position) {
        if (list == null || position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so every row's id shifts when addListTop puts rows in front.
        return position;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        // The list is held, not copied, so later addList and addListTop calls add to the caller's
        // own list object.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends a page to the end of the list.
     */
    public void addList(List<T> more) {
        if (more == null) {
            return;
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        list.addAll(more);
        notifyDataSetChanged();
    }

    /**
     * Puts newer rows in front of the list.
     */
    public void addListTop(List<T> more) {
        if (more == null) {
            return;
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        // The page goes in as a block at index 0 and keeps its order: with [c, d] held and [a, b]
        // given, the list becomes [a, b, c, d].
        list.addAll(0, more);
        notifyDataSetChanged();
    }

    /**
     * Finds row views by id once per row view and keeps them in the row's tag.
     */
    public static class ViewHolder {
        @SuppressWarnings("unchecked")
        public static <V extends View> V getViewID(View convertView, int id) {
            // The map sits in the tag slot keyed by R.id.view_holder, so the view's plain tag
            // stays free for other uses.
            SparseArray<View> views = (SparseArray<View>) convertView.getTag(R.id.view_holder);
            if (views == null) {
                views = new SparseArray<>();
                convertView.setTag(R.id.view_holder, views);
            }
            View view = views.get(id);
            // A null lookup result is stored as null, so an id missing from the row is searched
            // again on every call.
            if (view == null) {
                view = convertView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }
}
