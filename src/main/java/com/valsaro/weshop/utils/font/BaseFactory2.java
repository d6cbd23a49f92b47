/*
 * Decorating LayoutInflater.Factory2 that lets the wrapped factory build each view, then passes
 * the result, with its context and attributes, to the font handler before returning it. Both entry
 * points behave the same, and a null view from the delegate comes back unchanged because the
 * handler skips null.
 */
package com.valsaro.weshop.utils.font;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class BaseFactory2 implements LayoutInflater.Factory2 {
    protected final LayoutInflater.Factory2 delegate;
    protected final ViewFontHandler styleHandler;

    public BaseFactory2(LayoutInflater.Factory2 delegate, ViewFontHandler styleHandler) {
        this.delegate = delegate;
        this.styleHandler = styleHandler;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return styleHandler.applyToView(delegate.onCreateView(name, context, attrs), context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return styleHandler.applyToView(delegate.onCreateView(parent, name, context, attrs), context, attrs);
    }
}
