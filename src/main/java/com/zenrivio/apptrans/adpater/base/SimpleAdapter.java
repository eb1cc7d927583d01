/*
 * Wraps a List<T> for a ListView: getCount, getItem and getItemId read the list directly, and each
 * row's id is its position. setData replaces the list reference, while both addData forms append
 * into the current list in place, so after setData the newly set list is the one modified. Every
 * change ends with notifyDataSetChanged.
 */
package com.zenrivio.apptrans.adpater.base;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * BaseAdapter over a list of T. Subclasses draw the rows and handle the clicks on them.
 */
public abstract class SimpleAdapter<T> extends BaseAdapter implements View.OnClickListener {

    protected Context context;
    protected List<T> data;

    public SimpleAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when rows are inserted or removed before it.
        return position;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(T value, ListView listView) {
        data.add(value);
        notifyDataSetChanged();
    }
}
