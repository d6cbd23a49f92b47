/*
 * Reacts to edits in the auto-complete field: a text in the ignored list closes the drop-down, and
 * a trailing '@' rebuilds the suggestions from the text before it.
 */
package com.valsaro.weshop.views;

import android.text.TextUtils;
import android.widget.SimpleAdapter;

class CustomAutoCompleteChangeListener extends CustomAutoCompleteTextView.TextChangeListener {
    final CustomAutoCompleteTextView view;
    final SimpleAdapter adapter;

    CustomAutoCompleteChangeListener(CustomAutoCompleteTextView view, SimpleAdapter adapter) {
        this.view = view;
        this.adapter = adapter;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);

        String str = s.toString();
        // An exact match with any ignored text dismisses the drop-down and skips the refresh.
        if (view.ignoredTexts != null) {
            for (String ignored : view.ignoredTexts) {
                if (TextUtils.equals(str, ignored)) {
                    view.dismissDropDown();
                    return;
                }
            }
        }

        // indexOf returns -1 without an '@', which is below length-1 for any non-empty text, so
        // such text resets the suggestions with an empty head; so does an '@' that is not last,
        // e.g. 'a@b'.
        if (TextUtils.isEmpty(str) || str.indexOf("@") < s.length() - 1) {
            view.refreshAdapterByHead("");
        } else if (str.indexOf("@") == s.length() - 1) {
            view.refreshAdapterByHead(s.toString().substring(0, s.length() - 1));
            adapter.notifyDataSetChanged();
        }
    }
}
