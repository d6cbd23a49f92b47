/*
 * Handles update-check results. When an update exists, it is posted on the default EventBus, and a
 * dialog is shown if the check was manual or none was shown today. When none exists, only manual
 * checks get a toast, and other statuses do nothing.
 */
package com.valsaro.weshop.utils;

import android.app.Activity;

import com.valsaro.weshop.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

/**
 * 版本检测更新通知回调.<br/>
 */
final class UpdateCheckListener implements UmengUpdateListener {
	/**
	 * 是否手动检测更新
	 */
	final boolean manualCheck;
	final Activity activity;

	UpdateCheckListener(boolean manualCheck, Activity activity) {
		this.manualCheck = manualCheck;
		this.activity = activity;
	}

	@Override
	public void onUpdateReturned(int updateStatus,
			UpdateResponse updateInfo) {
		switch (updateStatus) {
			case 0: // has update
				EventBus.getDefault().post(updateInfo);
				long time = System.currentTimeMillis() / 1000;
				// The saved time is in milliseconds, so both values are brought to seconds before
				// comparing days.
				long lastNotict = PreferenceUtils.getLong(activity, "update_notified_time", 0) / 1000;
				if (manualCheck || !ServerTime.isSameDay(time, lastNotict)) { //手动提示或者自动提示但是当天未提示过
					UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
					PreferenceUtils.setLong(activity, "update_notified_time", System.currentTimeMillis());
				}
				break;
			case 1: // has no update
				if (manualCheck) {
					AppUtils.showToastRes(R.string.toast_no_update);
				}
				break;
		}
	}
}
