package com.valsaro.weshop.views;

import com.a.a.af;
import com.a.a.am;

class RiseNumberPlainUpdateListener implements am {

    final RiseNumberTextView view;

    RiseNumberPlainUpdateListener(RiseNumberTextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(af animation) {
        // Shows h() as its plain string. Once j() is at least 1, state returns to 0 and
        // onEndFinish fires.
        view.setText(animation.h().toString());
        if (animation.j() >= 1) {
            view.state = 0;
            if (view.listener != null) {
                view.listener.onEndFinish();
            }
        }
    }
}
