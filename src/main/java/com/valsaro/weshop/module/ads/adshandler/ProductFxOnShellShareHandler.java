/*
 * Sends the same add request as the "product_onshell_fx" handler, here for the
 * "product_onshell_share_fx" action, and on success also opens the WebViewActivity's share dialog.
 * The request carries the ad's data as its fid. After a successful reply the listener shows a
 * toast, posts the fid with the returned data on the default EventBus and reloads the page. It
 * then shares using the ad's title and img, the returned data, and the fixed values "fx" and
 * "activity". Unsuccessful replies toast the server message, and exceptions go to NetErrorHandler.
 */
package com.valsaro.weshop.module.ads.adshandler;

import android.content.Context;

import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.event.KeyValuePair;
import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.distribution.AddDisProductReq;
import com.valsaro.weshop.module.webview.WebViewActivity;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.NetErrorHandler;

import de.greenrobot.event.EventBus;

public class ProductFxOnShellShareHandler extends AdsHandler {

	private AddDisProductReq mAddDisProductReq;

	@Override
	public boolean match(String action) {
		return action.equals("product_onshell_share_fx");
	}

	@Override
	public void handle(Ads ads, Context context) {
		addDisProduct(ads, context);
	}

	private void addDisProduct(Ads ad, Context context) {
		if (mAddDisProductReq != null) {
			mAddDisProductReq.finish();
		}
		mAddDisProductReq = new AddDisProductReq();
		mAddDisProductReq.setFid(ad.data).setRequestListener(
				new AddDisProductReqListener(ad, context));
		((WebViewActivity) (context)).addRequestToQueue(mAddDisProductReq);
	}

	class AddDisProductReqListener implements ApiRequestListener<CommonData> {
		private Context context;
		/**
		 * The whole Ads is kept, not just the fid, because the share dialog also needs its title
		 * and img.
		 */
		private Ads ad;

		public AddDisProductReqListener(Ads ad, Context context) {
			this.ad = ad;
			this.context = context;
		}

		@Override
		public void onComplete() {

		}

		@Override
		public void onSuccess(CommonData data) {
			if (data != null && data.success) {
				AppUtils.showToast("\u4e0a\u67b6\u6210\u529f");
				EventBus.getDefault().post(new KeyValuePair(ad.data, data.data));
				((WebViewActivity) context).reload();
				((WebViewActivity) (context)).goToShareDialog(ad.title,
						ad.img, data.data, "fx", "activity");
			} else if (data != null) {
				AppUtils.showToast(data.message);
			}
		}

		@Override
		public void onError(Exception e) {
			NetErrorHandler.handleError(e, (WebViewActivity) context);
		}

	}
}
