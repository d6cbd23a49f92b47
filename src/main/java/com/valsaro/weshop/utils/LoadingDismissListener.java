/*
 * Dismiss listener that clears the helper's held dialog, so the next showLoading call creates and
 * shows a fresh one.
 */
package com.valsaro.weshop.utils;

import android.content.DialogInterface;

class LoadingDismissListener implements DialogInterface.OnDismissListener {
    final LoadingDialogHelper owner;

    LoadingDismissListener(LoadingDialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.loadingDialog = null;
    }
}
