/*
 * Handles the "refresh" scheme action by reloading the bridge's WebView and ignores all URI
 * parameters.
 */
package com.valsaro.weshop.utils.scheme;

import android.net.Uri;

class RefreshAction extends SchemeAction {
    final WeShopSchemeHandler bridge;

    public RefreshAction(WeShopSchemeHandler bridge) {
        super(bridge, "refresh");
        this.bridge = bridge;
    }

    @Override
    public void handle(Uri uri) {
        bridge.webView.reload();
    }
}
