/*
 * Handles the "share" scheme action: copies the share fields from the URI query into a
 * ShareParams, then posts it as message 0 to the bridge's handler, which does the sharing outside
 * this call.
 */
package com.valsaro.weshop.utils.scheme;

import android.net.Uri;

import java.util.regex.Pattern;

class ShareAction extends SchemeAction {
    private static final Pattern CALLBACK_NAME =
            Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*(\\(\\))?");

    final WeShopSchemeHandler bridge;

    public ShareAction(WeShopSchemeHandler bridge) {
        super(bridge, "share");
        this.bridge = bridge;
    }

    @Override
    public void handle(Uri uri) {
        ShareParams shareParams = new ShareParams();

        // 解析参数
        shareParams.url = uri.getQueryParameter("url");
        shareParams.title = uri.getQueryParameter("title");
        shareParams.smallImg = uri.getQueryParameter("small_img");
        shareParams.largeImg = uri.getQueryParameter("large_img");
        shareParams.desc = uri.getQueryParameter("desc");
        shareParams.callback = uri.getQueryParameter("callback");
        shareParams.platform = uri.getQueryParameter("platform");

        // Without a valid callback name nothing is shared, even when url and title are present.
        if (shareParams.callback == null || !CALLBACK_NAME.matcher(shareParams.callback).matches()) {
            return;
        }
        // Appends "()", so "onShared" becomes "onShared()".
        if (!shareParams.callback.endsWith("()")) {
            shareParams.callback += "()";
        }

        bridge.handler.sendMessage(bridge.handler.obtainMessage(0, shareParams));
    }
}
