/*
 * Responds to "verify_name" by opening IDCardAuthActivity through
 * IntentUtils.startActivityAnimFromLeft, without extras and without reading the ad; the context is
 * cast to Activity and must be one.
 */
package com.valsaro.weshop.module.ads.adshandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.setting.IDCardAuthActivity;
import com.valsaro.weshop.utils.IntentUtils;

public class VerifyNameJpHandler extends AdsHandler {

	@Override
	public boolean match(String action) {
		return action.equals("verify_name");
	}

	@Override
	public void handle(Ads ads, Context context) {
		Intent intent = new Intent(context, IDCardAuthActivity.class);
		IntentUtils.startActivityAnimFromLeft((Activity) context, intent);
	}
}
