/*
 * Passes a click on its view to the fragment's getAuthCode, which checks the phone number and
 * sends the code request.
 */
package com.valsaro.weshop.module.login;

import android.view.View;

class AuthCodeClickListener implements View.OnClickListener {

    final ForgetByPhoneFragment fragment;

    AuthCodeClickListener(ForgetByPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getAuthCode();
    }
}
