/*
 * Measures to zero height while gone and normally otherwise, so a hidden list footer takes no
 * room.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root of loading_row, a list footer that the lists hide with GONE. A ListView still measures
 * and places a footer that is gone, so this row measures no height while it is gone.
 */
public class LoadingRow extends LinearLayout {

    public LoadingRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getVisibility() == GONE) {
            // Keeps the width offered and zeroes only the height; setMeasuredDimension must still
            // be called to complete measuring.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
