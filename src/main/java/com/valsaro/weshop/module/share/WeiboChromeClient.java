/*
 * Feeds WebView load progress to the activity through its progress handler, and shows the page's
 * JavaScript alerts as native dialogs.
 */
package com.valsaro.weshop.module.share;

import android.app.AlertDialog;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WeiboChromeClient extends WebChromeClient {
    private final WeiboOAuthActivty activity;

    WeiboChromeClient(WeiboOAuthActivty activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        Message msg = Message.obtain();
        // 进度对话框设置管理
        msg.arg1 = newProgress * 100;
        msg.what = 200;
        activity.handler.sendMessage(msg);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The dialog cannot be cancelled, so its button, which confirms the result, is the only
        // way out. Returning true tells the WebView that the alert is handled here.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("ok", new DialogConfirmListener(this, result));
        alertDialog.setCancelable(false);
        alertDialog.create().show();
        return true;
    }
}
