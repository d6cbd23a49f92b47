/*
 * Handles the "shake" scheme action. It stores a checked script callback, then ShakeRunnable
 * registers ShakeSensorListener on the accelerometer from the UI thread. On a detected shake the
 * listener vibrates, plays a sound, unregisters itself and calls callbackName in the WebView. The
 * sensor fields, sensorRegistered and callbackName are shared state that those helper classes read
 * and write.
 */
package com.valsaro.weshop.utils.scheme;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.valsaro.weshop.R;

import java.util.regex.Pattern;

class ShakeAction extends SchemeAction {
    /**
     * Like the base pattern, but also accepts one trailing "()", as in "page.onShake()".
     */
    private static final Pattern CALLBACK_NAME =
            Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*(\\(\\))?");

    final WeShopSchemeHandler bridge;

    protected String callbackName; // 摇动后的处理任务

    protected Sensor accelerometer;
    protected SensorEventListener sensorListener = new ShakeSensorListener(this);
    protected SensorManager sensorManager;
    protected boolean sensorRegistered; // 是否已启动监听摇动事件

    protected boolean silent; // 当处于静音模式时，不应该震动

    public ShakeAction(WeShopSchemeHandler bridge) {
        super(bridge, "shake");
        this.bridge = bridge;

        // 加速器
        sensorManager = (SensorManager) bridge.activity.getSystemService(Context.SENSOR_SERVICE);
        // Null when the device has no accelerometer; ShakeRunnable then shows a "not supported"
        // toast.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    final void playSound() {
        // 播放摇笔的声音
        MediaPlayer mediaPlayer = MediaPlayer.create(bridge.activity, R.raw.shake_success);
        if (mediaPlayer != null && isSoundEnabled()) {
            //播放完成后回收内存
            mediaPlayer.setOnCompletionListener(new ShakeCompletionListener(this));
            mediaPlayer.start();
        }
    }

    public boolean isSoundEnabled() {
        // 获取是否允许声音
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(bridge.activity);
        // A stored true means sound is switched off; a missing key counts as sound enabled.
        return !preferenceManager.getBoolean("setting_shake_music", false);
    }

    @Override
    public void handle(Uri uri) {
        // 解析参数
        boolean relisten = TextUtils.equals(uri.getQueryParameter("state"), "relisten");
        String callback = uri.getQueryParameter("callback");
        // A missing or non-matching callback drops the request, so only a plain name, optionally
        // with "()", reaches the javascript: URL.
        if (callback == null || !CALLBACK_NAME.matcher(callback).matches()) {
            return;
        }
        callbackName = callback;
        // Normalizes "onShake" to "onShake()" so the listener can load it directly as a call.
        if (!callbackName.endsWith("()")) {
            callbackName += "()";
        }
        bridge.activity.runOnUiThread(new ShakeRunnable(this, relisten));
    }
}
