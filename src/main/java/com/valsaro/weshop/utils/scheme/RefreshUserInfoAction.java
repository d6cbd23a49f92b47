/*
 * Handles the "refreshUserInfo" scheme action by posting a RefreshUserInfoRunnable to the
 * activity's UI thread; URI parameters are ignored.
 */
package com.valsaro.weshop.utils.scheme;

import android.net.Uri;

class RefreshUserInfoAction extends SchemeAction {
    final WeShopSchemeHandler bridge;

    public RefreshUserInfoAction(WeShopSchemeHandler bridge) {
        super(bridge, "refreshUserInfo");
        this.bridge = bridge;
    }

    @Override
    public void handle(Uri uri) {
        bridge.activity.runOnUiThread(new RefreshUserInfoRunnable(this));
    }
}
