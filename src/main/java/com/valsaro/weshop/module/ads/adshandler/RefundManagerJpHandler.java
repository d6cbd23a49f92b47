/*
 * Handles the "refund_manager" action by starting C2CSellerRefundManagerActivity through
 * IntentUtils.startActivityAnimFromLeft. The ad's contents are ignored, no extras are passed, and
 * the context must be an Activity for the cast to succeed.
 */
package com.valsaro.weshop.module.ads.adshandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.refund.C2CSellerRefundManagerActivity;
import com.valsaro.weshop.utils.IntentUtils;

public class RefundManagerJpHandler extends AdsHandler {

	@Override
	public boolean match(String action) {
		return action.equals("refund_manager");
	}

	@Override
	public void handle(Ads ads, Context context) {
		Intent intent = new Intent(context, C2CSellerRefundManagerActivity.class);
		IntentUtils.startActivityAnimFromLeft((Activity) context, intent);
	}
}
