/*
 * Reads the server's answer to a submitted code: success closes the dialog with a true result, and
 * a refusal shows its message and fetches a new captcha.
 */
package com.valsaro.weshop.net;

import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.net.request.AbstractApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;

/**
 * The answer to a verification: accepted closes the dialog and sends the paused request again;
 * refused says why and lets the user try again.
 */
final class VerifySuccessListener extends AbstractApiRequestListener<CommonData> {

    final VerifyDialog dialog;

    VerifySuccessListener(VerifyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(CommonData result) {
        if (result != null && result.success) {
            dialog.finishWithResult(true);
        } else {
            // A null reply or null message makes showToast return early, so only the captcha
            // reloads.
            AppUtils.showToast(result == null ? null : result.message);
            dialog.loadCaptcha();
        }
    }

    @Override
    public void onError(Exception e) {
        dialog.errorListener.onError(e);
    }
}
