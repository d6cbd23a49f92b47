/*
 * Keeps the rows in one list, which append and clear change in place before asking the list view
 * to redraw. getCount, getItem and getItemId read straight from that list.
 */
package com.valsaro.weshop.base;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one list of rows; subclasses only draw a row.
 */
public abstract class BaseWeShopAdapter<T> extends BaseAdapter {

    protected Activity mActivity;
    protected List<T> mData;

    public BaseWeShopAdapter(Activity activity, List<T> data) {
        mActivity = activity;
        // A null list becomes an empty one, so the other methods need no null checks. A list
        // passed in is kept, not copied, so the caller's own changes show up after the next
        // notifyDataSetChanged.
        mData = data == null ? new ArrayList<T>() : data;
    }

    /** Adds rows at the end and redraws. */
    public void append(List<T> data) {
        if (data != null) {
            mData.addAll(data);
        }
        // Redraws even when data is null.
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
