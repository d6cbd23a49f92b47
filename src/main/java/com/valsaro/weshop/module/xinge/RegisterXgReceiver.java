/*
 * On each broadcast it receives, registers the device with the XG push service and starts that
 * service, but only while push is enabled in the app; debug builds also show a toast confirming
 * the run.
 */
package com.valsaro.weshop.module.xinge;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.BeiBeiLog;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

public class RegisterXgReceiver extends BroadcastReceiver {

	private final String TAG = "AlarmReceiver";

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onReceive(Context context, Intent intent) {
		// 向信鸽注册
		if (WeShopApplication.getApp().isPushEnabled()) {
			XGPushManager.registerPush(WeShopApplication.getApp());
			// 启动推送服务
			context.startService(new Intent(context, XGPushService.class));
			if (BeiBeiLog.DEBUG)
				AppUtils.showToast("xg testing");
		}
	}
}
