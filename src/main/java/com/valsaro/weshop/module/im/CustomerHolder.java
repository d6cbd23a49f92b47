/*
 * View holder that caches the child views of one notice row, so MyNoticeAdapter looks them up once
 * per inflated row and reuses them through the row's tag.
 */
package com.valsaro.weshop.module.im;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.RoundedImageView;

class CustomerHolder {
	RoundedImageView imgCPorPrait;
	TextView tvCName;
	TextView tvShowHistory;
	LinearLayout llNotice;
	TextView tvCMessage;
	TextView tvTime;
	ImageView ivHeart;
	ImageView ivMoment;
	LinearLayout llCFollow;
	ImageView ivCFollow;
	TextView tvCFollow;
	LinearLayout llShowHistory;
}
