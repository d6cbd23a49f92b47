/*
 * Applies the stored typeface again through FontHelper.spanTypeface after each change, because new
 * text arrives without the earlier span. The other two callbacks do nothing.
 */
package com.valsaro.weshop.utils.font;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the typeface span on a TextView's text when the text is changed later (the action bar
 * title and subtitle).
 */
class TypefaceTextWatcher implements TextWatcher {
    private final Typeface typeface;

    TypefaceTextWatcher(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Null or empty text is skipped, since there is no range to span.
        if (s != null && s.length() > 0) {
            FontHelper.spanTypeface(s, typeface);
        }
    }
}
