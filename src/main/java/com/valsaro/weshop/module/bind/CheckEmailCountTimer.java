/*
 * Drives the countdown on the email success screen. On each tick it writes the remaining whole
 * seconds into the fragment's count label, and when time runs out it finishes the fragment's
 * activity.
 */
package com.valsaro.weshop.module.bind;

import android.os.CountDownTimer;

import com.valsaro.weshop.R;

class CheckEmailCountTimer extends CountDownTimer {
    final CheckEmailSuccessFragment fragment;
    public CheckEmailCountTimer(CheckEmailSuccessFragment checkemailsuccess, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        fragment = checkemailsuccess;
    }

    @Override
    public void onFinish() {
        fragment.getActivity().finish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (fragment.count != null) {
            // Integer division drops the fraction, so 2990 ms left shows "2". The null check skips
            // the update until the label exists.
            fragment.count.setText(fragment.getString(R.string.close_current_page, ""
                    + millisUntilFinished / 1000));
        }
    }
}
