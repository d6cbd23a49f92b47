/*
 * Applies WebView load progress to the activity's progress bar on the main thread;
 * WeiboChromeClient posts it with code 200 and an already scaled value in arg1.
 */
package com.valsaro.weshop.module.share;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
    private final WeiboOAuthActivty activity;

    ProgressHandler(WeiboOAuthActivty activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 200)
            activity.setSupportProgress(msg.arg1);
    }
}
