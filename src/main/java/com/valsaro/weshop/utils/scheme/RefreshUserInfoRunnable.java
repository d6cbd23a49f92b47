package com.valsaro.weshop.utils.scheme;

import com.valsaro.weshop.WeShopApplication;

class RefreshUserInfoRunnable implements Runnable {

    final RefreshUserInfoAction owner;

    RefreshUserInfoRunnable(RefreshUserInfoAction owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        WeShopApplication.getApp().refreshUserInfo();
    }
}
