/*
 * Relays item clicks to LineWrapLayout's listener, which is read at click time, not at
 * construction.
 */
package com.valsaro.weshop.views;

import android.view.View;

class LineWrapItemClickListener implements View.OnClickListener {
    final LineWrapLayout layout;

    LineWrapItemClickListener(LineWrapLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.listener.onClick(v);
    }
}
