/*
 * Runs a 300 ms fade from full to zero alpha on the view, after startDelay; an
 * AnimationHideListener, given this holder and the view, listens to it.
 */
package com.valsaro.weshop.views;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * A pending fade-out of the alphabet side bar. AlphabetListView keeps the running one in its
 * static hideHolder, so that showing the bar again can cancel it.
 */
class AlphabetListHideHolder {

    final View view;
    private final Animation animation;

    AlphabetListHideHolder(View view, long startDelay) {
        this.view = view;
        animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        animation.setStartOffset(startDelay);
        animation.setAnimationListener(new AnimationHideListener(this, view));
    }

    void start() {
        view.startAnimation(animation);
    }

    /** Stops the fade; the bar stays shown. */
    void cancel() {
        // The listener is dropped first, so clearing the animation does not fire its end callback.
        animation.setAnimationListener(null);
        view.clearAnimation();
    }
}
