/*
 * Contract for URL handlers: matchUrl decides whether a handler applies, and handleUrl acts on the
 * URL and reports whether it was handled.
 */
package com.valsaro.weshop.utils.scheme;

import android.content.Context;

public abstract class SchemeHandler {

    public abstract boolean matchUrl(String url);

    public abstract boolean handleUrl(String url, Context context);
}
