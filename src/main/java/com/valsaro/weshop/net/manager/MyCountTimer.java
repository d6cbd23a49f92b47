/*
 * Drives a verification-code button during a countdown: each tick disables it and shows the whole
 * seconds left, and finishing re-enables it with the plain label.
 */
package com.valsaro.weshop.net.manager;

import android.widget.Button;

import com.valsaro.weshop.utils.CountDownTimer;

public class MyCountTimer extends CountDownTimer {

    public MyCountTimer(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onFinish() {
        if (button != null) {
            button.setEnabled(true);
            button.setText("获取验证码");
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (button != null) {
            button.setEnabled(false);
            // Integer division truncates, so 4,800 ms left shows (4).
            button.setText("(" + millisUntilFinished / 1000 + ")...获取验证码");
        }
    }

    private Button button;

}
