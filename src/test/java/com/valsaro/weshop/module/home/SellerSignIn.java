package com.valsaro.weshop.module.home;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.stub.Account;
import com.valsaro.weshop.stub.Backend;


import java.util.concurrent.Callable;

/** Signs a seller in through the app's own login path, for the home area's tests. */
public final class SellerSignIn {

    private SellerSignIn() {
    }

    /** Adds an account to the stand-in and logs it in; waiter runs the looper until done. */
    public static Account signIn(Backend backend, Waiter waiter) throws Exception {
        Account a = backend.addAccount("13800000001", "secret1");
        UserInfoManager.getInstance().login(null, a.phone, "secret1");
        waiter.waitFor(() -> WeShopApplication.getApp().isLogin());
        return a;
    }

    public interface Waiter {
        void waitFor(Callable<Boolean> done) throws Exception;
    }
}
