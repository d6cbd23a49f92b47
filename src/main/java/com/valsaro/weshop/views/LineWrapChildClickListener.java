/*
 * Forwards a click on a child view to LineWrapLayout's listener, passing the clicked view through
 * unchanged.
 */
package com.valsaro.weshop.views;

import android.view.View;

class LineWrapChildClickListener implements View.OnClickListener {
    final LineWrapLayout layout;

    LineWrapChildClickListener(LineWrapLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.listener.onClick(v);
    }
}
