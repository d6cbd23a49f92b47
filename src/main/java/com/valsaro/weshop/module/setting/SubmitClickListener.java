/*
 * Sends taps on the submit button to the fragment's submibBankID, which checks, encrypts and
 * submits the card number.
 */
package com.valsaro.weshop.module.setting;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

    final RealNameAuthBankFragment fragment;

    SubmitClickListener(RealNameAuthBankFragment fragmentIn) {
        fragment = fragmentIn;
    }

    @Override
    public void onClick(View v) {
        fragment.submibBankID();
    }
}
