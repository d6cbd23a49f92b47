/*
 * Wraps a location client built on the application context in high-accuracy mode, with a
 * LocationReceiver that forwards results to whichever LocateCallback2 is set.
 */
package com.valsaro.weshop.utils;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valsaro.weshop.WeShopApplication;

/**
 * 定位工具类.<br/>
 */
public class LocationHelper2 {

	private BDLocationListener locationListener;

	private LocationClient locationClient;

	/**
	 * Package-visible so LocationReceiver can read it; null means results are discarded.
	 */
	LocateCallback2 listener;

	public LocationHelper2() {
		locationListener = new LocationReceiver(this);
		locationClient = new LocationClient(WeShopApplication.getApp());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.a(true);
		locationClient.setLocOption(option);
		locationClient.b(locationListener);
	}

	public void setListener(LocateCallback2 listener) {
		this.listener = listener;
	}

	/**
	 * 开始定位.<br/>
	 */
	public void start() {
		locationClient.b();
	}

	/**
	 * 停止定位.<br/>
	 */
	public void stop() {
		locationClient.c();
		locationClient.c(locationListener);
		listener = null;
		// After stop the client is gone, so this helper cannot be started again; build a new one.
		locationClient = null;
	}
}
