/*
 * Posts a status with a picture, given by its address, to the Weibo open API through the app's
 * shared HTTP client, blocking until the reply text comes back.
 */
package com.valsaro.weshop.net;

import com.valsaro.weshop.WeShopApplication;

/**
 * The Weibo open API calls that the share screens make, synchronously on the caller's thread.
 * Replies are Weibo's JSON text; a failed post carries error_code.
 */
public class WeiboApi {

    private static final String UPLOAD_URL_TEXT =
            "https://api.weibo.com/2/statuses/upload_url_text.json";

    /** Posts status with the picture at imgUrl. */
    public String uploadWeiboImageUrl(String accessToken, String status, String imgUrl) {
        RequestParams params = new RequestParams();
        params.put("access_token", accessToken);
        params.put("status", status);
        // Only the picture's address is sent; no image bytes leave the device in this call.
        params.put("url", imgUrl);
        return WeShopApplication.getApp().getHttpClient().post(UPLOAD_URL_TEXT, params);
    }
}
