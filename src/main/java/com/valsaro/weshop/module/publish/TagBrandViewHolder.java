/*
 * Holds the name text and divider of one brand row for reuse by TagBrandAdapter.
 */
package com.valsaro.weshop.module.publish;

import android.view.View;
import android.widget.TextView;

class TagBrandViewHolder {
    final TagBrandAdapter adapter;

    TagBrandViewHolder(TagBrandAdapter adapter) {
        this.adapter = adapter;
    }

    TextView tv;
    View divider;
}
