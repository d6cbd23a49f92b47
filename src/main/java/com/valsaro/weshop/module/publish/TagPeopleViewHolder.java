/*
 * Caches the avatar, name, auth badge and divider of one people row so TagPeopleAdapter can rebind
 * a recycled view without lookups.
 */
package com.valsaro.weshop.module.publish;

import android.view.View;
import android.widget.TextView;

import com.valsaro.weshop.views.C2CAuthView;
import com.valsaro.weshop.views.CircleImageView;

class TagPeopleViewHolder {
	
	final TagPeopleAdapter adapter;

	TagPeopleViewHolder(TagPeopleAdapter adapter) {
		this.adapter = adapter;
	}
	C2CAuthView authView;
	CircleImageView civ;
	TextView tv_name;
	View divider;
}
