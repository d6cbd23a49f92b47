/*
 * Advances the switch animation one step per frame and requests the next frame until the button's
 * animating flag turns false.
 */
package com.valsaro.weshop.views;

final class SwitchButtonAnimationRunnable implements Runnable {
    final SwitchButton button;

    SwitchButtonAnimationRunnable(SwitchButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        if (button.animating) {
            button.stepAnimation();
            FrameAnimationController.requestAnimationFrame(this);
        }
    }
}
