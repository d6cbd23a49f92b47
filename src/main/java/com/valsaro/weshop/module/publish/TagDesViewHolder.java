/*
 * Caches the text view and divider of one tag row built by TagDesAdapter.
 */
package com.valsaro.weshop.module.publish;

import android.view.View;
import android.widget.TextView;

class TagDesViewHolder {
	final TagDesAdapter adapter;

	TagDesViewHolder(TagDesAdapter adapter) {
		this.adapter = adapter;
	}
	TextView tv;
	View divider;
}
