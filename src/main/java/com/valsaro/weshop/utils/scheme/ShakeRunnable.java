/*
 * Runs on the UI thread to start or restart shake listening for its ShakeAction, then plays the
 * shake sound when playAfter is set.
 */
package com.valsaro.weshop.utils.scheme;

import android.hardware.SensorManager;

import com.valsaro.weshop.R;
import com.valsaro.weshop.utils.AppUtils;

class ShakeRunnable implements Runnable {
    final ShakeAction owner;

    final boolean playAfter;

    ShakeRunnable(ShakeAction owner, boolean playAfter) {
        this.owner = owner;
        this.playAfter = playAfter;
    }

    @Override
    public void run() {
        if (owner.accelerometer == null) {
            AppUtils.showToastRes(R.string.weshop_shake_sensor_not_support);
        } else if (owner.sensorManager == null || owner.sensorListener == null) {
            // ignore
        } else {
            // Unregistering first means a repeated shake request replaces the registration instead
            // of adding a second one.
            owner.sensorManager.unregisterListener(owner.sensorListener);
            // 注册listener，第三个参数是检测的精确度
            if (!owner.sensorManager.registerListener(owner.sensorListener, owner.accelerometer,
                    SensorManager.SENSOR_DELAY_NORMAL)) {
                AppUtils.showToastRes(R.string.weshop_shake_sensor_not_support);
            } else {
                // 注册监听成功
                owner.sensorRegistered = true;
            }
        }

        // The sound plays even when registration failed or no accelerometer exists.
        if (playAfter) {
            owner.playSound();
        }

    }
}
