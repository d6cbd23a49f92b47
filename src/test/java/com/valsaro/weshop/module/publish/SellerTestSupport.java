package com.valsaro.weshop.module.publish;

import com.valsaro.weshop.BackendTestSupport;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.stub.Account;
import com.valsaro.weshop.stub.ProductApi;
import com.valsaro.weshop.stub.ProductState;

import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Signs a seller in through the app's own login, against an account added in the stand-in.
 */
public abstract class SellerTestSupport extends BackendTestSupport {

    protected Account seller;
    protected ProductState products;

    /**
     * Frames wait for the clock, as on a device: the loading dialog's endless spin would
     * otherwise draw frame after frame within one idle.
     */
    @Before
    public void paceFrames() {
        ShadowChoreographer.setPaused(true);
    }

    protected void signIn() throws Exception {
        seller = backend.addAccount("13800138000", "secret1");
        products = ProductApi.state(backend);
        // Each test has a new Application; the manager made for an earlier one would sign that in.
        java.lang.reflect.Field instance = UserInfoManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        UserInfoManager.getInstance().login(null, seller.phone, "secret1");
        waitFor(() -> WeShopApplication.getApp().isLogin());
    }
}
