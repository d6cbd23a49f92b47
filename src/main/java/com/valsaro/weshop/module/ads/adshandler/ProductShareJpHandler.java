/*
 * Handles the "share" action by calling goToShareDialog on the hosting WebViewActivity directly,
 * with no network request, passing the ad's desc, img, data, flag and source in that order; the
 * context must be a WebViewActivity.
 */
package com.valsaro.weshop.module.ads.adshandler;

import android.content.Context;

import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.publish.GetProductDetailReq;
import com.valsaro.weshop.module.webview.WebViewActivity;

public class ProductShareJpHandler extends AdsHandler {

	private GetProductDetailReq mGetProductDetailReq;

	@Override
	public boolean match(String action) {
		return action.equals("share");
	}

	@Override
	public void handle(Ads ads, Context context) {
		((WebViewActivity) (context)).goToShareDialog(ads.desc, ads.img,
				ads.data, ads.flag, ads.source);
	}
}
