package com.valsaro.weshop.module.publish;

import com.valsaro.weshop.BackendTestSupport;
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
        products = ProductApi.state(backend);
        seller = signIn("13800138000", "secret1");
    }
}
