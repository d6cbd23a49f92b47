/*
 * Base for scheme actions: each instance is bound to one action name, and matchesAction compares a
 * URI path to that name exactly and case-sensitively.
 */
package com.valsaro.weshop.utils.scheme;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Pattern;

abstract class SchemeAction {
    /**
     * Accepts an identifier or a dotted chain such as "app.onDone", with no parentheses; the
     * subclasses' own patterns also allow a trailing "()".
     */
    private static final Pattern CALLBACK_NAME =
            Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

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

    /** Whether callback is a plain (dotted) script function name, safe to call the page back with. */
    static boolean isCallbackName(String callback) {
        return callback != null && CALLBACK_NAME.matcher(callback).matches();
    }
}
