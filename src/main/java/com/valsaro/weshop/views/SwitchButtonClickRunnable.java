/*
 * Wraps a performClick call on the switch button so that it can run later.
 */
package com.valsaro.weshop.views;

final class SwitchButtonClickRunnable implements Runnable {
    final SwitchButton button;

    SwitchButtonClickRunnable(SwitchButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        button.performClick();
    }
}
