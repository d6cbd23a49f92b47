/*
 * Runs when the delayed alarm set for a received push goes off, unpacks the PushNotification
 * parcelled into the broadcast, and hands it to the app-wide PushNotificationInvoke for display.
 */
package com.valsaro.weshop.module.xinge;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.valsaro.weshop.WeShopApplication;

/**
 * 过一阵在展示notification
 */
public class AlarmReceiver extends BroadcastReceiver {

    private final String TAG = "AlarmReceiver";


    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onReceive(Context context, Intent intent) {
        // Both keys must match the ones XingePushMsgReceiver writes.
        Bundle bundle = intent.getBundleExtra("data");
        PushNotification notification = bundle.getParcelable("notification_data");
        WeShopApplication.getApp().getPushNotificationInvoke().show(notification);
    }
}
