/*
 * Variant of BaseFactory2 whose parent-aware entry point first hands the delegate's view to the
 * FontLayoutInflater's onViewCreated hook, then applies fonts to whatever that hook returns. The
 * single-argument onCreateView is inherited and skips the hook.
 */
package com.valsaro.weshop.utils.font;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class HoneycombFactory2 extends BaseFactory2 {
    private final FontLayoutInflater factory;

    public HoneycombFactory2(LayoutInflater.Factory2 factory2, FontLayoutInflater factory,
                             ViewFontHandler viewFontHandler) {
        super(factory2, viewFontHandler);
        this.factory = factory;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        final View view = delegate.onCreateView(parent, name, context, attrs);
        return styleHandler.applyToView(factory.onViewCreated(parent, view, name, context, attrs), context, attrs);
    }
}
