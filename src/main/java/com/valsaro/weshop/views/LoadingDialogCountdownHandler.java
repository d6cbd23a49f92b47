/*
 * Ticks the dialog's seconds down once per second by rescheduling itself, and dismisses the dialog
 * at zero.
 */
package com.valsaro.weshop.views;

import android.os.Handler;
import android.os.Message;

class LoadingDialogCountdownHandler extends Handler {
    final LoadingDialog dialog;

    LoadingDialogCountdownHandler(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        // Decrement comes first: starting from 3, the ticks leave 2, then 1, then 0, which
        // dismisses.
        if (--dialog.seconds <= 0) {
            dialog.dismiss();
        } else {
            sendEmptyMessageDelayed(0, 1 * 1000);
        }
    }
}
