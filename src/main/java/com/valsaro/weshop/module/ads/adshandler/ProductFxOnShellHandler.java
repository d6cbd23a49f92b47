/*
 * Turns the "product_onshell_fx" action into an AddDisProductReq that carries the ad's data string
 * as its fid. The request is queued through the hosting WebViewActivity, so the context passed in
 * must be that activity. The pending request lives in a field, and each new action finishes the
 * previous one before replacing it. On a successful reply the listener shows a toast, posts the
 * fid and the returned data on the default EventBus, then reloads the page. An unsuccessful reply
 * toasts the server message, a null reply does nothing, and exceptions go to NetErrorHandler.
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

public class ProductFxOnShellHandler extends AdsHandler {

	private AddDisProductReq mAddDisProductReq;
	private int productType = 1;

	@Override
	public boolean match(String action) {
		return action.equals("product_onshell_fx");
	}

	@Override
	public void handle(Ads ads, Context context) {
		addDisProduct(ads.data, context);
	}

	private void addDisProduct(String fid, Context context) {
		// Ends the request left by an earlier action before the field is overwritten with the new
		// one.
		if (mAddDisProductReq != null) {
			mAddDisProductReq.finish();
		}
		mAddDisProductReq = new AddDisProductReq();
		mAddDisProductReq.setFid(fid).setRequestListener(
				new AddDisProductReqListener(fid, context));
		((WebViewActivity) (context)).addRequestToQueue(mAddDisProductReq);
	}

	class AddDisProductReqListener implements
			ApiRequestListener<CommonData> {

		private Context context;
		private String fid;

		public AddDisProductReqListener(String fid, Context context) {
			this.fid = fid;
			this.context = context;
		}

		@Override
		public void onComplete() {

		}

		@Override
		public void onSuccess(CommonData data) {
			if (data != null && data.success) {
				AppUtils.showToast("\u4e0a\u67b6\u6210\u529f");
				EventBus.getDefault().post(new KeyValuePair(fid, data.data));
				((WebViewActivity) context).reload();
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
