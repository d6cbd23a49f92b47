/*
 * Forwards WebView page-load progress to the payment activity's handler as message 1001, with the
 * percentage in arg1, so that ProgressHandler updates the progress bar on the handler's thread.
 */
package com.valsaro.weshop.module.setting;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AlipayWebChromeClient extends WebChromeClient {

        final QuickpayWebViewActivity activity;

        public AlipayWebChromeClient(QuickpayWebViewActivity activityIn) {
            activity = activityIn;
        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Message msg = activity.mHandler.obtainMessage();
            msg.what = 1001;
            msg.arg1 = newProgress;
            msg.sendToTarget();
        }
    }
