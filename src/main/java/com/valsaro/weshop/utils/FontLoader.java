/*
 * Builds a Typeface from a bundled asset font via Typeface.createFromAsset; nothing here caches
 * it, so callers should hold the result.
 */
package com.valsaro.weshop.utils;

import android.content.res.Resources;
import android.graphics.Typeface;

/**
 * 字体载入工具(非单例).<br/>
 */
public class FontLoader {
	/**
	 * 载入字体.
	 * @param resources {@link android.content.Context#getResources()}
	 */
	public static Typeface getTypeface(Resources resources) {
		return Typeface.createFromAsset(resources.getAssets(), "fzltyjwx.ttf");
	}
}
