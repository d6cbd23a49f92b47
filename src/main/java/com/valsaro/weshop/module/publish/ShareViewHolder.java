/*
 * Caches one share row's icon, label and root view so that rebinding skips the findViewById
 * lookups.
 */
package com.valsaro.weshop.module.publish;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ShareViewHolder {
	final ShareAdapter adapter;

	ShareViewHolder(ShareAdapter adapter) {
		this.adapter = adapter;
	}

	ImageView shareImage;

	TextView shareText;

	View view;

}
