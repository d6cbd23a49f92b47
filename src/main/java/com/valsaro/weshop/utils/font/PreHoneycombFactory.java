/*
 * Decorating LayoutInflater.Factory for the older single-method factory interface: the delegate
 * builds each view and the font handler styles it. Below API 11 the view first passes through
 * FontLayoutInflater.onViewCreated with a null parent, because those versions have no parent-aware
 * factory callback. From API 11 on, the view goes straight to the handler.
 */
package com.valsaro.weshop.utils.font;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

class PreHoneycombFactory implements LayoutInflater.Factory {
    private final LayoutInflater.Factory delegate;
    private final FontLayoutInflater fontInflater;
    private final ViewFontHandler styleHandler;

    /**
     * 包装一个 {@link android.view.LayoutInflater.Factory}，为其创建的 View 设置字体
     */
    public PreHoneycombFactory(LayoutInflater.Factory delegate, FontLayoutInflater fontInflater,
                               ViewFontHandler styleHandler) {
        this.delegate = delegate;
        this.fontInflater = fontInflater;
        this.styleHandler = styleHandler;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            final View view = fontInflater.onViewCreated(null, delegate.onCreateView(name, context, attrs), name, context, attrs);
            return styleHandler.applyToView(view, context, attrs);
        } else {
            return styleHandler.applyToView(delegate.onCreateView(name, context, attrs), context, attrs);
        }
    }
}
