/*
 * Starts a 0 to 360 degree rotation of the dialog's image once the dialog is shown, and logs any
 * exception rather than letting it escape.
 */
package com.valsaro.weshop.views;

import android.content.DialogInterface;
import android.widget.ImageView;

import com.valsaro.weshop.utils.BeiBeiLog;

class LoadingDialogShowListener implements DialogInterface.OnShowListener {
    final LoadingDialog dialog;
    final ImageView imageView;

    LoadingDialogShowListener(LoadingDialog dialog, ImageView imageView) {
        this.dialog = dialog;
        this.imageView = imageView;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        try {
            // The parameter named dialog hides the field, so this. is needed to reach the
            // LoadingDialog.
            this.dialog.startRotation(imageView, 0.0f, 360.0f);
        } catch (Exception e) {
            BeiBeiLog.e("anim", e);
        }
    }
}
