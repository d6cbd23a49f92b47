/*
 * Forwards each location result to the helper's current LocateCallback2. A non-null result fills
 * onLocateSuccess from the location's accessors, and a null one sends onLocateFail. With no
 * listener set, nothing happens.
 */
package com.valsaro.weshop.utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class LocationReceiver implements BDLocationListener {
	final LocationHelper2 helper;

	public LocationReceiver(LocationHelper2 helper) {
		this.helper = helper;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (helper.listener != null) {
			if (location != null) {
				helper.listener.onLocateSuccess(location.h(),
					location.i(), location.j(), location.b(),
					location.c());
			} else {
				helper.listener.onLocateFail("定位失败");
			}
		}
	}
}
