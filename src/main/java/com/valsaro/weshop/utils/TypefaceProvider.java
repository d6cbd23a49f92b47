/*
 * Creates a Typeface from the same asset font as FontLoader, calling createFromAsset each time.
 */
package com.valsaro.weshop.utils;

import android.content.res.Resources;
import android.graphics.Typeface;

/**
 * 自定义字体加载器.
 */
public class TypefaceProvider {

    public static Typeface loadTypeface(Resources resources) {
        return Typeface.createFromAsset(resources.getAssets(), "fzltyjwx.ttf");
    }

}
