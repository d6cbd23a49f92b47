package com.valsaro.weshop.utils.scheme;

import android.net.Uri;
import android.text.TextUtils;

abstract class SchemeAction {
    final WeShopSchemeHandler jsBridge;
    private String action;

    public SchemeAction(WeShopSchemeHandler jsBridge, String action) {
        this.jsBridge = jsBridge;
        this.action = action;
    }

    public boolean matchesAction(String path) {
        return TextUtils.equals(path, action);
    }

    public abstract void handle(Uri uri);
}
