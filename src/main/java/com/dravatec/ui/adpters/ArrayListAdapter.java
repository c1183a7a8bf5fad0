/*
 * Keeps the adapter's items in its own ArrayList and serves count, items and position IDs from it,
 * leaving getView and the use of the inflater to subclasses.
 */
package com.dravatec.ui.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over an ArrayList; subclasses write getView.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
    protected LayoutInflater inflater;
    protected ArrayList<T> list = new ArrayList<T>();

    public ArrayListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the items and redraws.
     */
    public void setList(List<T> list) {
        // A copy, so later changes to the caller's list do not reach the adapter until setList is
        // called again; a null list throws.
        this.list = new ArrayList<T>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, so it does not follow an item when the list changes.
        return position;
    }
}
