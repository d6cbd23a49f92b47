package com.valsaro.weshop.module.publish;

import com.valsaro.weshop.BackendTestSupport;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.stub.Account;
import com.valsaro.weshop.stub.ProductApi;
import com.valsaro.weshop.stub.ProductState;


/**
 * Signs a seller in through the app's own login, against an account added in the stand-in.
 */
public abstract class SellerTestSupport extends BackendTestSupport {

    protected Account seller;
    protected ProductState products;

    protected void signIn() throws Exception {
        seller = backend.addAccount("13800138000", "secret1");
        products = ProductApi.state(backend);
        UserInfoManager.getInstance().login(null, seller.phone, "secret1");
        waitFor(() -> WeShopApplication.getApp().isLogin());
    }
}
