/*
 * Sends each tap in the verification dialog to the dialog, chosen by the tapped view's id.
 */
package com.valsaro.weshop.net;

import android.view.View;

import com.valsaro.weshop.R;

/**
 * The verification dialog's taps: submit the typed value, load a new captcha, or give up.
 */
final class VerifyClickListener implements View.OnClickListener {

    final VerifyDialog dialog;

    VerifyClickListener(VerifyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_button:
                // The typed code is trimmed, so spaces around it are not sent.
                dialog.submitVerify(dialog.codeInput.getText().toString().trim());
                break;
            case R.id.captcha_image:
                dialog.loadCaptcha();
                break;
            case R.id.cancel_button:
                // Cancel closes the dialog with a false result, the same call that an accepted
                // code makes with true.
                dialog.finishWithResult(false);
                break;
            default:
                // A tap on the dialog's body does nothing.
                dialog.noop();
                break;
        }
    }
}
