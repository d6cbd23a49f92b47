/*
 * Forwards clicks on the waiting dialog's positive button to WaitingDialog.onConfirm, which uses
 * the current state to decide whether to dismiss.
 */
package com.valsaro.weshop.module.setting;

import android.content.DialogInterface;

class WaitingDialogClickListener implements DialogInterface.OnClickListener {

    final WaitingDialog dialog;
    final RealNameAuthBankFragment fragment;

    WaitingDialogClickListener(WaitingDialog dialogIn, RealNameAuthBankFragment fragmentIn) {
        dialog = dialogIn;
        fragment = fragmentIn;
    }

    @Override
    public void onClick(DialogInterface dialog2, int which) {
        dialog.onConfirm(dialog2, which);
    }
}
