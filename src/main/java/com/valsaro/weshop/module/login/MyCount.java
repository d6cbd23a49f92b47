/*
 * Drives the verification-code button of ForgetByPhoneFragment. Each tick disables the button and
 * shows the seconds left; when time runs out the button is re-enabled with its normal label. The
 * null checks skip updates when the fragment has no button reference.
 */
package com.valsaro.weshop.module.login;

import android.os.CountDownTimer;

import com.valsaro.weshop.R;

class MyCount extends CountDownTimer {
    final ForgetByPhoneFragment fragment;

    public MyCount(ForgetByPhoneFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() { // 计时完毕时触发
        if (fragment.mBtnCode != null) {
            fragment.mBtnCode.setEnabled(true);
            fragment.mBtnCode.setText(fragment.getString(R.string.get_auth_code));
        }
    }

    @Override
    public void onTick(long millisUntilFinished){ // 计时过程显示
        if (fragment.mBtnCode != null) {
            fragment.mBtnCode.setEnabled(false);
            // Integer division shows whole seconds, so 59,800 ms left displays as (59).
            fragment.mBtnCode.setText("("+millisUntilFinished / 1000 +")..." + fragment.getString(R.string.get_auth_code));
        }
    }

}
