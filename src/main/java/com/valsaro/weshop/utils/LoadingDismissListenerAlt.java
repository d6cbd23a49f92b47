/*
 * Behaves like LoadingDismissListener: on dismissal it nulls the helper's dialog field, so
 * showLoading can build a new one.
 */
package com.valsaro.weshop.utils;

import android.content.DialogInterface;

class LoadingDismissListenerAlt implements DialogInterface.OnDismissListener {
    final LoadingDialogHelper owner;

    LoadingDismissListenerAlt(LoadingDialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.loadingDialog = null;
    }
}
