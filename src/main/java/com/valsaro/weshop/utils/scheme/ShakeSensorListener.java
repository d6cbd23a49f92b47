/*
 * Detects a shake from accelerometer readings taken at most once per 100 ms. A strong enough
 * change fires once, in order: vibration, sound, unregistering, then the page callback. The
 * previous sample and the last sample and shake times live in fields between events.
 */
package com.valsaro.weshop.utils.scheme;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.valsaro.weshop.R;

class ShakeSensorListener implements SensorEventListener {
    final ShakeAction owner;

    long lastSampleTime;

    float accelX;
    float accelY;
    float accelZ;
    long lastShakeTime = 0;

    float prevAccelX = 0;
    float prevAccelY = 0;
    float prevAccelZ = 0;

    ShakeSensorListener(ShakeAction owner) {
        this.owner = owner;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        int type = event.sensor.getType();
        if (type != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        long curTime = System.currentTimeMillis();
        // Events less than 100 ms after the last sample are skipped entirely, including the update
        // of the previous values.
        if ((curTime - lastSampleTime) > 100) {
            long intervalTime = curTime - lastSampleTime;
            lastSampleTime = curTime;
            accelX = event.values[0];
            accelY = event.values[1];
            // Only the Z axis is made absolute, so gravity on a flat device adds a positive term.
            accelZ = Math.abs(values[2]);
            float accel = 0;
            // A zero prevAccelX stands for "no previous sample", so the first reading gives accel
            // 0.
            if (prevAccelX != 0) {
                // Change in the summed axes, scaled to a rate: sums of 9.8 then 22.0 over 120 ms
                // give 12.2 / 120 * 10000 ≈ 1016, above the 950 threshold; the same change over
                // 200 ms gives 610 and does not count.
                accel = Math.abs(accelX + accelY + accelZ - prevAccelX - prevAccelY - prevAccelZ)
                        / intervalTime * 10000;
            }

            float maxAccel = 250 + 700; // 摇动强度阈值定义为950
            if (accel > maxAccel) { // 超过阈值
                // Limits firing to at most one shake per second.
                if (curTime - lastShakeTime > 1000) {
                    lastShakeTime = curTime;

                    // 触发手机机身的震动
                    if (!owner.silent) {
                        Vibrator vibrator = (Vibrator) owner.bridge.activity.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(200);
                    }

                    // 播放摇笔的声音
                    MediaPlayer mediaPlayer = MediaPlayer.create(owner.bridge.activity, R.raw.shake_success);
                    if (mediaPlayer != null && owner.isSoundEnabled()) {
                        mediaPlayer.start();
                    }

                    // 停止
                    owner.sensorRegistered = false;
                    // Unregisters after the first shake, so the callback fires once per request;
                    // the page must send the action again to listen again.
                    owner.sensorManager.unregisterListener(owner.sensorListener);

                    // 回调
                    owner.bridge.webView.loadUrl(String.format("javascript:%s", owner.callbackName));
                }
            }

            prevAccelX = accelX;
            prevAccelY = accelY;
            prevAccelZ = accelZ;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
