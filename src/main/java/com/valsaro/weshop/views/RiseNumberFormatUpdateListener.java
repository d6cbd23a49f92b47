package com.valsaro.weshop.views;

import com.nineoldandroids.animation.ValueAnimator;

class RiseNumberFormatUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final RiseNumberTextView view;

    RiseNumberFormatUpdateListener(RiseNumberTextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.setText(view.numberFormat.format(Float.parseFloat(animation.getAnimatedValue().toString())));
        // Each update shows the animated value parsed as a float and formatted with numberFormat.
        // Once the animated fraction reaches 1, state returns to 0 and onEndFinish fires.
        if (animation.getAnimatedFraction() >= 1) {
            view.state = 0;
            if (view.listener != null) {
                view.listener.onEndFinish();
            }
        }
    }
}
