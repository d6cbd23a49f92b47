package com.valsaro.weshop.utils;

/**
 * 定位结果回调.<br/>
 */
public interface LocateCallback2 {
	/**
	 * 定位成功.<br/>
	 *
	 * @param province
	 * @param city
	 * @param latitude
	 * @param longitude
	 */
	void onLocateSuccess(String province, String city, String district,
					double latitude, double longitude);

	/**
	 * 定位失败.<br/>
	 *
	 * @param reason 失败原因
	 */
	void onLocateFail(String reason);
}
