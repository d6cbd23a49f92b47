package com.valsaro.weshop.views;

import com.a.a.af;
import com.a.a.am;

class RiseNumberFormatUpdateListener implements am {
    final RiseNumberTextView view;

    RiseNumberFormatUpdateListener(RiseNumberTextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(af animation) {
        view.setText(view.numberFormat.format(Float.parseFloat(animation.h().toString())));
        // Each update shows h() parsed as a float and formatted with numberFormat. Once j()
        // reaches 1, state returns to 0 and onEndFinish fires.
        if (animation.j() >= 1) {
            view.state = 0;
            if (view.listener != null) {
                view.listener.onEndFinish();
            }
        }
    }
}
