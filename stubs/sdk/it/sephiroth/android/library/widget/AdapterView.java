/*
 * Stand-in for it.sephiroth.android.library.widget.AdapterView of sephiroth's HListView (no
 * registry serves the library). Only the members that the app's code calls: the item click and
 * long-click listeners of the horizontal list.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Extends FrameLayout, whereas the library's AdapterView is a ViewGroup that lays out its item
 * views itself.
 */
public abstract class AdapterView<T extends Adapter> extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public AdapterView(Context context) {
        super(context);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public final OnItemLongClickListener getOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    /** Calls the click listener for the item at position; false when there is none. */
    public boolean performItemClick(View view, int position, long id) {
        // Plays no click sound and sends no accessibility event, unlike the library's
        // performItemClick.
        if (mOnItemClickListener == null) {
            return false;
        }
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    boolean performItemLongClick(View view, int position, long id) {
        return mOnItemLongClickListener != null
                && mOnItemLongClickListener.onItemLongClick(this, view, position, id);
    }
}
