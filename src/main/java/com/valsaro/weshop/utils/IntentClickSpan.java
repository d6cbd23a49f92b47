/*
 * Underline-free clickable span that starts its fixed Intent from the widget's own context and,
 * when that context is an Activity, applies a custom transition animation.
 */
package com.valsaro.weshop.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class IntentClickSpan extends NoUnderlineClickableSpan {
    final Intent intent;

    IntentClickSpan(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void onClick(View widget) {
        widget.getContext().startActivity(intent);
        if (widget.getContext() instanceof Activity) {
            ((Activity) widget.getContext()).overridePendingTransition(2130968583, 2130968587);
        }
    }
}
