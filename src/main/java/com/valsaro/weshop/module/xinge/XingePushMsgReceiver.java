/*
 * Receives XG push callbacks. After registration it tags the device with the app channel and
 * uploads the token to the server when it differs from the last uploaded one. Each pass-through
 * message is parsed into a PushNotification, capped if it is marketing, and scheduled by an alarm
 * that later wakes AlarmReceiver to display it. The remaining callbacks do nothing.
 */
package com.valsaro.weshop.module.xinge;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.BeiBeiLog;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.utils.ServerTime;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.Random;

public class XingePushMsgReceiver extends XGPushBaseReceiver {

	private static final String TAG = "XingePushMsgReceiver";

	private static final String PREF_TOKEN = "xinge_token";

	@Override
	public void onRegisterResult(final Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			BeiBeiLog.e(TAG, "register error!");
			return;
		}
		if (errorCode == 0) {
			BeiBeiLog.i(TAG, String.format("register success, token:%s", message.getToken()));
			final String uToken = message.getToken();

			XGPushManager.setTag(context, AppUtils.getChannel());

			final boolean pushEnabled = WeShopApplication.getApp().isPushEnabled();

			// Uploads only a token that differs from the saved one, and saves it only after the
			// server reports success, so a failed upload is retried at the next registration.
			if (!TextUtils.equals(PreferenceUtils.getString(WeShopApplication.getApp(),PREF_TOKEN), uToken)) {
				WeShopApplication.getApp().getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						try {
							if (WeShopApplication.getApp().getApi().pushXingeToken(uToken, pushEnabled).success) {
								PreferenceUtils.setString(WeShopApplication.getApp(),PREF_TOKEN, uToken);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			}
		} else {
			BeiBeiLog.e(TAG, String.format("register failed: errCode:%d, %s", errorCode, message.toString()));
		}
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		try {
			BeiBeiLog.i(TAG, message.toString());
			if (BeiBeiLog.DEBUG) {
				AppUtils.showToast(message.toString());
			}
			String content = message.getContent();
			BeiBeiLog.e(TAG, content);

			PushNotification pushNotification = WeShopApplication.getApp().getGson()
					.fromJson(content, PushNotification.class);
			int type = pushNotification.type;
			int silent = pushNotification.silent;
			String pushImg = pushNotification.mImg;
			long delta = 0;
			// 营销推送
			if (TextUtils.equals(pushNotification.mPushType,"marketing")) {
				// Daily cap of three marketing pushes: the stored count plus one is checked only
				// when the last one came the same day; otherwise the count restarts at 1. For
				// example, with a count of 3 today, the next gives 4 and returns before saving, so
				// the count stays 3 and every further one that day is dropped too.
				int marketingCount = PreferenceUtils.getInt(context,"marketing") + 1;
				long marketingTime = Long.valueOf(PreferenceUtils.getLong(context,"marketing_time"));
				boolean issameday = ServerTime.isSameDayMillis(marketingTime,System.currentTimeMillis());
				if (issameday) {
					if (marketingCount > 3) { // 如果每天推送次数超过三次，则不显示
						return;
					}
				} else {
					marketingCount = 1;
				}
				PreferenceUtils.setInt(context,"marketing",marketingCount);
				PreferenceUtils.setLong(context,"marketing_time",System.currentTimeMillis());
			}
			BeiBeiLog.e("push", "type : " + type + "silent :" + silent );
			if (pushNotification.type == PushNotification.TYPE_OPEN_IM) {
				// IM pushes show after 100 ms; others after a random delay of 0 to 599,999 ms.
				delta = 100;
			} else {
				delta = new Random().nextInt(10 * 60 * 1000);// 随机延迟展示，最多10分钟
			}
			if (BeiBeiLog.DEBUG) {
				delta = 1000;// 调试期间1s显示
			}

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent alarmIntent = new Intent(context, AlarmReceiver.class);
			Bundle mData = new Bundle();
			mData.putParcelable("notification_data", pushNotification);
			alarmIntent.putExtra("data", mData);

			// Request code 0 with FLAG_CANCEL_CURRENT means a new push cancels any alarm broadcast
			// still waiting, so of pushes arriving within one delay only the latest is shown.
			PendingIntent pending = PendingIntent.getBroadcast(context, 0, alarmIntent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// RTC_WAKEUP fires at the wall-clock time even if the device is asleep.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delta, pending);
		} catch (Exception e) {
			// A malformed message, including JSON that Gson cannot map, is logged and dropped.
			BeiBeiLog.e(TAG, e);
		}
	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
	}
}
