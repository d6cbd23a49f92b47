/*
 * Carries a target checked state, so SwitchButton.setChecked can be called later when the runnable
 * runs.
 */
package com.valsaro.weshop.views;

class SwitchButtonCheckRunnable implements Runnable {
    final SwitchButton button;
    final boolean checked;

    SwitchButtonCheckRunnable(SwitchButton button, boolean checked) {
        this.button = button;
        this.checked = checked;
    }

    @Override
    public void run() {
        button.setChecked(checked);
    }
}
