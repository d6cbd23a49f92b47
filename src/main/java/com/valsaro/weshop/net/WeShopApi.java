/*
 * Each call builds RequestParams with a method name for the gateway and sends them through the
 * application's shared HTTP client. It returns the reply either as text or parsed into CommonData
 * with the application's Gson.
 */
package com.valsaro.weshop.net;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.CommonData;

/**
 * The app's own gateway calls that run synchronously on the caller's thread (a worker thread):
 * each one sends its method to the gateway through the app's HTTP client and returns the reply.
 */
public class WeShopApi {

    private static final String GATEWAY = "https://api.shop.example/croute.html";

    /**
     * Turns the code of the Weibo sign-in redirect into a Weibo token. The reply is the token JSON
     * text (access_token, expires_in, uid, userName).
     */
    public String getWeiboToken(String code) {
        RequestParams params = new RequestParams();
        // The method parameter names which gateway operation runs; the other parameters are its
        // arguments.
        params.put("method", "beibei.weibo.token.get");
        params.put("code", code);
        return WeShopApplication.getApp().getHttpClient().get(GATEWAY, params, true);
    }

    /** Tells the server this device's XG push token and whether the user takes pushes. */
    public CommonData pushXingeToken(String token, boolean enabled) {
        RequestParams getParams = new RequestParams();
        getParams.put("method", "beibei.xinge.token.update");
        RequestParams postParams = new RequestParams();
        postParams.put("token", token);
        // The push flag goes as 1 or 0 in the form body, while the method stays in the query.
        postParams.put("push_enabled", enabled ? "1" : "0");
        String result = WeShopApplication.getApp().getHttpClient().post(GATEWAY, getParams,
                postParams, true);
        // A null reply text makes Gson return null rather than throw.
        return WeShopApplication.getGson().fromJson(result, CommonData.class);
    }
}
