/*
 * Passes a click on its view to the fragment's updatePwd, which checks the form and sends the
 * password-reset request.
 */
package com.valsaro.weshop.module.login;

import android.view.View;

class ResetPasswordClickListener implements View.OnClickListener {

    final ForgetByPhoneFragment fragment;

    ResetPasswordClickListener(ForgetByPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.updatePwd();
    }
}
