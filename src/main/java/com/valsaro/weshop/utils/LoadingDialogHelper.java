/*
 * Keeps at most one loading dialog per helper: showLoading builds and shows one only when none is
 * held, and dismissLoading dismisses and clears it. The listener installed after show() also
 * clears the held reference, so a dialog dismissed some other way does not block the next
 * showLoading.
 */
package com.valsaro.weshop.utils;

import android.content.Context;

import com.valsaro.weshop.views.LoadingDialog;

public class LoadingDialogHelper {
    LoadingDialog loadingDialog;
    private Context context;

    public LoadingDialogHelper(Context context) {
        if (context == null) {
            throw new RuntimeException(getClass().getName() + ": context can not be null");
        }
        this.context = context;
    }

    public void showLoading(int stringId) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, 2131623957, stringId);
            loadingDialog.setOnDismissListener(new LoadingDismissListener(this));
            loadingDialog.show();
            loadingDialog.setOnDismissListener(new LoadingDismissListenerAlt(this));
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
