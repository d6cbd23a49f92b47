/*
 * Confirms a pending JavaScript alert when the dialog button built by WeiboChromeClient is
 * pressed, which releases the page script waiting in alert().
 */
package com.valsaro.weshop.module.share;

import android.content.DialogInterface;
import android.webkit.JsResult;

class DialogConfirmListener implements DialogInterface.OnClickListener {
    private final WeiboChromeClient chromeClient;
    private final JsResult result;

    DialogConfirmListener(WeiboChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
