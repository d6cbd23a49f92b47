package com.valsaro.weshop.module.home;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.stub.Account;
import com.valsaro.weshop.stub.Backend;

import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Signs a seller in through the app's own login path, for the home area's tests. */
public final class SellerSignIn {

    private SellerSignIn() {
    }

    /** Adds an account to the stand-in and logs it in; waiter runs the looper until done. */
    public static Account signIn(Backend backend, Waiter waiter) throws Exception {
        Account a = backend.addAccount("13800000001", "secret1");
        // Frames wait for the clock (the loading dialogs spin without end). A test's application
        // is new, the login manager a singleton that keeps the one it met first: start it
        // afresh, as a new process would.
        ShadowChoreographer.setPaused(true);
        Field instance = UserInfoManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        UserInfoManager.getInstance().login(null, a.phone, "secret1");
        waiter.waitFor(() -> WeShopApplication.getApp().isLogin());
        return a;
    }

    public interface Waiter {
        void waitFor(Callable<Boolean> done) throws Exception;
    }
}
