/*
 * Opens the product editor for the "product_edit_zy" action after loading the product's details.
 * handle passes the ad's data as pid, with type "zy", to fetchShareInfo. That method finishes any
 * earlier detail request held in the field, then adds a new GetProductDetailReq to the
 * application-wide queue. When the reply succeeds, the listener copies the title, id, images and
 * skus into an Intent for C2CProductEditActivity in "modify" mode and starts it through
 * IntentUtils.startActivityAnimFromLeft. Otherwise it toasts the server message, and errors go to
 * NetErrorHandler.
 */
package com.valsaro.weshop.module.ads.adshandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.publish.C2CProductEditActivity;
import com.valsaro.weshop.module.publish.GetProductDetailReq;
import com.valsaro.weshop.module.publish.ProductDetail;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.NetErrorHandler;


public class ProductZyEditJpHandler extends AdsHandler {

	private GetProductDetailReq mGetProductDetailReq;

	@Override
	public boolean match(String action) {
		return action.equals("product_edit_zy");
	}

	@Override
	public void handle(Ads ads, Context context) {
		fetchShareInfo(ads.data, "zy", context);
	}

	public void fetchShareInfo(String pid, String type, Context context) {
		if (mGetProductDetailReq != null) {
			mGetProductDetailReq.finish();
		}
		mGetProductDetailReq = new GetProductDetailReq();
		mGetProductDetailReq.setPid(pid).setType(type).setRequestListener(
				new GetProductZyDetailReqListener(context));
		WeShopApplication.getApp().getRequestQueue().add(mGetProductDetailReq);
	}

	class GetProductZyDetailReqListener implements
			ApiRequestListener<ProductDetail> {

		private Context mContext;

		public GetProductZyDetailReqListener(Context context) {
			mContext = context;
		}

		@Override
		public void onComplete() {

		}

		@Override
		public void onSuccess(ProductDetail productDetail) {
			// A null reply is ignored without any toast.
			if (productDetail != null) {
				if (productDetail.mSuccess) {
					Intent intent = new Intent(mContext,
							C2CProductEditActivity.class);
					intent.putExtra("post_cata", "modify");
					// A null title is replaced by an empty string in the product object itself,
					// before it becomes the "content" extra.
					if (productDetail.mProduct.mTitle == null) {
						productDetail.mProduct.mTitle = "";
					}
					intent.putExtra("content", productDetail.mProduct.mTitle);
					intent.putExtra("product_id", productDetail.mProduct.mId);
					// The flag 1, first true and type "zy" extras are fixed values, not taken from
					// the reply.
					intent.putExtra("flag", 1);
					intent.putExtra("first", true);
					intent.putExtra("type", "zy");
					intent.putParcelableArrayListExtra("img_url",
							productDetail.mProduct.mImgs);
					intent.putParcelableArrayListExtra(
							"skus",
							productDetail.mProduct.mSkus);
					IntentUtils.startActivityAnimFromLeft(((Activity) mContext),
							intent);
				} else {
					AppUtils.showToast(productDetail.mMessage);
				}
			}
		}

		@Override
		public void onError(Exception e) {
			NetErrorHandler.handleError(e, (Activity) mContext);
		}

	}

}
