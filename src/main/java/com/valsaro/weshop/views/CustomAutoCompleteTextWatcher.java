/*
 * Forwards every text-change callback to the view's optional userWatcher. On each edit it also
 * toggles the clear button when clearButtonEnabled is set: hidden for empty text, shown otherwise.
 */
package com.valsaro.weshop.views;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class CustomAutoCompleteTextWatcher implements TextWatcher {
    final CustomAutoCompleteTextView view;

    CustomAutoCompleteTextWatcher(CustomAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (view.userWatcher != null) {
            view.userWatcher.afterTextChanged(s);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (view.userWatcher != null) {
            view.userWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (view.userWatcher != null) {
            view.userWatcher.onTextChanged(s, start, before, count);
        }
        // When clearButtonEnabled is false, the clear button's visibility is left as it was.
        if (view.clearButtonEnabled) {
            if (TextUtils.isEmpty(s)) {
                view.setClearButtonVisible(false);
            } else {
                view.setClearButtonVisible(true);
            }
        }
    }
}
