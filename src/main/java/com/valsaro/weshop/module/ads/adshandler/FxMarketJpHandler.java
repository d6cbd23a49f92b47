/*
 * Sends the "fx_market" ad URL to the home screen and selects the HomeActivity.CHOOSE_GOODS tab
 * through the "tabIndex" extra.
 */
package com.valsaro.weshop.module.ads.adshandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.utils.IntentUtils;

/**
 * 去主页分销tab
 */
public class FxMarketJpHandler extends AdsHandler {

	@Override
	public boolean match(String url) {
		return url.equals("fx_market");
	}

	@Override
	public void handle(Ads ads, Context context) {
		Intent intent = new Intent(context, HomeActivity.class);
		// This extra is all that separates this route from "home", which starts the same activity
		// without it.
		intent.putExtra("tabIndex", HomeActivity.CHOOSE_GOODS);
		IntentUtils.startActivityAnimFromLeft((Activity)context, intent);
	}

}
