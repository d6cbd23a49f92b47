/*
 * Handles a failed verification call: it shows the server's message or a generic one, then reloads
 * the captcha for another try.
 */
package com.valsaro.weshop.net;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.net.request.AbstractApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;

/**
 * A verification that could not be sent: says so, and the dialog stays for another try.
 */
final class VerifyErrorListener extends AbstractApiRequestListener<CommonData> {

    final VerifyDialog dialog;

    VerifyErrorListener(VerifyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(CommonData result) {
    }

    @Override
    public void onError(Exception e) {
        // Only an ApiError with a non-empty message has text worth showing; anything else, such as
        // a network failure, gets the generic error string.
        if (e instanceof ApiError && ((ApiError) e).errMsg != null
                && ((ApiError) e).errMsg.length() > 0) {
            AppUtils.showToast(((ApiError) e).errMsg);
        } else {
            AppUtils.showToastRes(R.string.error_unknown);
        }
        dialog.loadCaptcha();
    }
}
