/*
 * Swaps the parent's height limit for one that is effectively unbounded, so the list measures
 * every row at once rather than scrolling its own content.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that takes the full height of all its rows, for use inside a ScrollView.
 */
public class UnLimitedListView extends ListView {

    public UnLimitedListView(Context context) {
        super(context);
    }

    public UnLimitedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnLimitedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by two because MeasureSpec stores its mode in the top two
        // bits. AT_MOST with this bound makes the list report the sum of its row heights.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
