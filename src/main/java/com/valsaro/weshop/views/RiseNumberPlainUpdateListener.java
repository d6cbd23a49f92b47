package com.valsaro.weshop.views;

import com.nineoldandroids.animation.ValueAnimator;

class RiseNumberPlainUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final RiseNumberTextView view;

    RiseNumberPlainUpdateListener(RiseNumberTextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Shows the animated value as its plain string. Once the animated fraction is at least 1, state returns to 0 and
        // onEndFinish fires.
        view.setText(animation.getAnimatedValue().toString());
        if (animation.getAnimatedFraction() >= 1) {
            view.state = 0;
            if (view.listener != null) {
                view.listener.onEndFinish();
            }
        }
    }
}
