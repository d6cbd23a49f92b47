/*
 * Adds no behaviour of its own and only passes each constructor through, so zooming, dragging and
 * crop bounds all come from TouchImageView.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A zoomable picture whose drawing cache is read back as the picture on screen (avatar crop).
 */
public class ZoomImageView extends TouchImageView {

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
