/*
 * Runs off the main thread to exchange the activity's authorization code for an access token
 * through the app API. It stores the parsed token with TokenManager and reports 1001 on success or
 * 1002 on failure to the activity's oauthHandler.
 */
package com.valsaro.weshop.module.share;

import android.os.Message;

import com.valsaro.weshop.WeShopApplication;

import org.json.JSONObject;

class TokenFetchTask implements Runnable {
    private final MyWebViewClient client;

    TokenFetchTask(MyWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        try {
            String token = WeShopApplication.getApp().getApi()
                    .getWeiboToken(client.activity.mTokenOrCode);

            AccessToken accessToken = new AccessToken();
            // Missing JSON fields become empty strings, or 0 for expires_in, rather than failing;
            // only a body that is not a JSON object throws.
            JSONObject jsonObject = new JSONObject(token);
            accessToken.accessToken = jsonObject.optString("access_token");
            accessToken.userName = jsonObject.optString("userName");
            //System.currentTimeMillis()为毫秒所以要除1000
            accessToken.expiresIn = jsonObject.optLong("expires_in", 0) + System.currentTimeMillis() / 1000;
            accessToken.userId = jsonObject.optString("uid");
            accessToken.tokenType = "sina";
            TokenManager.persistenceAccessToken(client.activity, "YOUR_WEIBO_APP_KEY", accessToken);
            //oauth ok
            Message msg = Message.obtain();
            msg.what = 1001;
            client.activity.oauthHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            client.activity.oauthHandler.sendMessage(msg);
        }
    }
}
