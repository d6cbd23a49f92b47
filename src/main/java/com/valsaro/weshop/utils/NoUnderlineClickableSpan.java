/*
 * Base clickable span that keeps the default link drawing, colour included, then switches the
 * underline off.
 */
package com.valsaro.weshop.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 去掉 link 下划线
 */
abstract class NoUnderlineClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
