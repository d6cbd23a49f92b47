/*
 * TextView whose marquee repeats without limit (a repeat limit of -1) and which always reports
 * itself focused, so the marquee can scroll without real focus.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字（自动获得焦点）
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
		setMarqueeRepeatLimit(-1);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMarqueeRepeatLimit(-1);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
