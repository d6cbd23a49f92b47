/*
 * Swaps the height limit given by the parent for one that is effectively unbounded, so the grid
 * measures all its rows instead of scrolling within itself.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that takes the full height of all its rows, for use inside a ScrollView.
 */
public class UnLimitedGridView extends GridView {

    public UnLimitedGridView(Context context) {
        super(context);
    }

    public UnLimitedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnLimitedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two to
        // fit in the rest. AT_MOST with that bound lets the grid report the full height of its
        // rows.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
