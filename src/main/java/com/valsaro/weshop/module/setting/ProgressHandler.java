/*
 * Applies progress messages from AlipayWebChromeClient to the activity's progress bar and ignores
 * every other message code.
 */
package com.valsaro.weshop.module.setting;

import android.os.Handler;
import android.os.Message;

//连连支付页面的进度条更新
 class ProgressHandler extends Handler {
    final QuickpayWebViewActivity activity;

    ProgressHandler(QuickpayWebViewActivity activityIn) {
        activity = activityIn;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if(msg.what == 1001) {
            // A WebView progress of 50 becomes 50*100*100/100 = 5000.
            final int value=msg.arg1*100*100/100;
            activity.setSupportProgress(value);

        }
    }
}
