/*
 * Stand-in for it.sephiroth.android.library.widget.HListView of sephiroth's HListView (no
 * registry serves the library). A small working horizontal list with only the members that the
 * app's code calls: the adapter's rows side by side in a horizontal scroll, then the footer
 * views; taps and long presses on a row reach the item listeners.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HListView extends AdapterView<ListAdapter> {

    private final HorizontalScrollView mScroller;
    private final LinearLayout mRow;
    private final List<View> mFooterViews = new ArrayList<View>();
    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutChildren();
        }

        @Override
        public void onInvalidated() {
            layoutChildren();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new HorizontalScrollView(context);
        mScroller.setHorizontalScrollBarEnabled(false);
        addView(mScroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        mScroller.addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        layoutChildren();
    }

    /** Adds a view after the rows (not an item: it gets no item clicks). */
    public void addFooterView(View v) {
        mFooterViews.add(v);
        layoutChildren();
    }

    /** Scrolls the rows by distance pixels (the duration is not kept). */
    public void smoothScrollBy(int distance, int duration) {
        mScroller.smoothScrollBy(distance, 0);
    }

    /**
     * Builds a view for every row at once and rebuilds the whole row on each change; the library
     * makes views only for the visible rows.
     */
    private void layoutChildren() {
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < mRow.getChildCount(); i++) {
            old.add(mRow.getChildAt(i));
        }
        mRow.removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View convert = null;
            if (i < old.size() && !mFooterViews.contains(old.get(i))
                    && mAdapter.getViewTypeCount() == 1) {
                convert = old.get(i);
            }
            View child = mAdapter.getView(i, convert, mRow);
            final int position = i;
            // Replaces any click listener the adapter set on the row; the library finds the tapped
            // row from its own touch handling instead.
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(v, position, mAdapter.getItemId(position));
                }
            });
            child.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return performItemLongClick(v, position, mAdapter.getItemId(position));
                }
            });
            addRowView(child);
        }
        for (View footer : mFooterViews) {
            addRowView(footer);
        }
    }

    private void addRowView(View child) {
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                lp != null ? lp.width : LayoutParams.WRAP_CONTENT,
                lp != null ? lp.height : LayoutParams.MATCH_PARENT);
        mRow.addView(child, params);
    }
}
