/*
 * Finishes a hide animation by taking the animated view out of layout and clearing
 * AlphabetListView's static hideHolder.
 */
package com.valsaro.weshop.views;

import android.view.View;
import android.view.animation.Animation;

class AnimationHideListener implements Animation.AnimationListener {
    final AlphabetListHideHolder owner;
    final View hiddenView;

    AnimationHideListener(AlphabetListHideHolder owner, View hiddenView) {
        this.owner = owner;
        this.hiddenView = hiddenView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the view stops taking space once the animation ends.
        hiddenView.setVisibility(View.GONE);
        // The static field is cleared on every animation end, whichever holder created this
        // listener.
        AlphabetListView.hideHolder = null;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
