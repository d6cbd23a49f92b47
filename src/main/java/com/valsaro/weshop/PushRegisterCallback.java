/*
 * Handles the result of an XG push registration under alias: success logs the device token and
 * alias and stores data.toString() in application.deviceToken, so a null data throws there, and
 * failure only logs the error code and message.
 */
package com.valsaro.weshop;

import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;

/**
 * 
 * @Description 信鸽注册
 */
class PushRegisterCallback implements XGIOperateCallback {

    final WeShopApplication application;

    final String alias;

    PushRegisterCallback(WeShopApplication application, String alias) {
        this.application = application;
        this.alias = alias;
    }

    @Override
    public void onSuccess(Object data, int msgId) {
        Log.d("TPush", "注册成功，设备token为：" + data);
        Log.d("TPush", "别名推送UID为：" + alias);
        application.deviceToken = data.toString();
    }

    @Override
    public void onFail(Object data, int errCode, String msg) {
        Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
    }
};
