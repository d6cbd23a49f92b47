/*
 * Handles the "viewController" scheme action: takes the vc query parameter as a class name and
 * opens that activity on the UI thread through ViewControllerRunnable.
 */
package com.valsaro.weshop.utils.scheme;

import android.net.Uri;

class ViewControllerAction extends SchemeAction {
    final WeShopSchemeHandler bridge;

    public ViewControllerAction(WeShopSchemeHandler bridge) {
        super(bridge, "viewController");
        this.bridge = bridge;
    }

    @Override
    public void handle(Uri uri) {
        String className = uri.getQueryParameter("vc");
        bridge.activity.runOnUiThread(new ViewControllerRunnable(this, className));
    }
}
