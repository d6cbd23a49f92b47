/*
 * Receives the result that TokenFetchTask posts, on the main thread. Code 1001 means the token was
 * saved, so it stops the page, announces success with a broadcast carrying the share model and
 * closes the activity. Any other code shows the failure message.
 */
package com.valsaro.weshop.module.share;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.valsaro.weshop.R;
import com.valsaro.weshop.utils.AppUtils;

class OAuthResultHandler extends Handler {

    private final WeiboOAuthActivty activity;

    OAuthResultHandler(WeiboOAuthActivty activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1001) {
            activity.mWebView.stopLoading();
            AppUtils.showToast("授权成功,快去分享吧！");
            Intent intent = new Intent("com.valsaro.beibei.share.auth.ok");
            intent.putExtra("share_model", activity.mShareModel);
            activity.sendBroadcast(intent);
            activity.finish();

        } else {
            AppUtils.showToastRes(R.string.oauth_failed);
        }
    }
}
