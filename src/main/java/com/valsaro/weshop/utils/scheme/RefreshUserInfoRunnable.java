/*
 * Posted to the UI thread by RefreshUserInfoAction; asks UserInfoManager to refresh all user info,
 * passing the bridge's activity.
 */
package com.valsaro.weshop.utils.scheme;

import com.valsaro.weshop.module.login.UserInfoManager;

class RefreshUserInfoRunnable implements Runnable {

    final RefreshUserInfoAction owner;

    RefreshUserInfoRunnable(RefreshUserInfoAction owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        UserInfoManager.getInstance().refreshAllInfo(owner.bridge.activity);
    }
}
