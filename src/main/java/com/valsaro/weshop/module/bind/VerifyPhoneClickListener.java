/*
 * Routes clicks from VerifyPhoneFragment's two buttons. The send button asks the fragment for a
 * new code. The verify button reads the code field, and if it is empty it shows a tip instead of
 * calling verifyCode.
 */
package com.valsaro.weshop.module.bind;

import android.text.TextUtils;
import android.view.View;

import com.valsaro.weshop.R;
import com.valsaro.weshop.utils.AppUtils;

class VerifyPhoneClickListener implements View.OnClickListener {

    final VerifyPhoneFragment fragment;

    VerifyPhoneClickListener(VerifyPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_verify_code:
                fragment.getAuthCode();
                break;
            case R.id.btn_verify:
                String code = fragment.etCode.getText().toString();
                // Only an empty string is rejected here; whitespace or a wrong length is left for
                // the server. Clicks from other view ids are ignored.
                if (TextUtils.isEmpty(code)) {
                    AppUtils.showToastRes(R.string.invalid_verify_code_tip);
                }else{
                    fragment.verifyCode(code);
                }
                break;
        }
    }
}
