/*
 * Puts a product on the shelf for the "product_onshell_zy" action once the user confirms. The
 * dialog shows msgs index 2, and its positive button calls doShell with status 1. doShell sends a
 * DoProductShellReq with that status, the type from productType and ads.data as pid or fid,
 * through the application-wide queue. Every reply or error ends by finishing the hosting activity,
 * so the context must be an Activity.
 */
package com.valsaro.weshop.module.ads.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.myproducts.DoProductShellReq;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.NetErrorHandler;

/**
 * 商品上架
 * 
 */
public class ProductZyOnShellHandler extends AdsHandler {

	private int productType = 0;

	@Override
	public boolean match(String action) {
		return action.equals("product_onshell_zy");
	}

	@Override
	public void handle(Ads ads, Context context) {
		showConfirmDialog(2, ads, context);
	}

	private void showConfirmDialog(int index, final Ads ads, final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
		// string resource ids
		builder.setTitle(2131559351);
		int[] msgs = new int[] { 2131559244, 2131559243, 2131559245 };
		builder.setMessage(msgs[index]);
		builder.setNegativeButton(2131558605, null);
		builder.setPositiveButton(2131558609,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						doShell(ads, 1, context);
					}
				});
		builder.show();
	}

	final void doShell(final Ads ads, final int status, final Context context) {
		DoProductShellReq req = new DoProductShellReq();
		req.setRequestListener(new ApiRequestListener<CommonData>() {

			@Override
			public void onComplete() {

			}

			@Override
			public void onSuccess(CommonData data) {
				if (data.success) {
					// With status 1 the test against -1 fails, so the second toast text is shown;
					// the same line in the off-shell handler shows the first text for -1.
					AppUtils.showToast(status == -1 ? "\u4e0b\u67b6\u6210\u529f" : "\u4e0a\u67b6\u6210\u529f");
				} else {
					AppUtils.showToast(data.message);
				}
				((Activity)context).finish();
			}

			@Override
			public void onError(Exception e) {
				NetErrorHandler.handleError(e, (Activity)context);
				((Activity)context).finish();
			}
		});
		req.setStatus(status).setType(productType);
		// Type 0, the field's initial value, sends the id as a pid.
		if (productType == 0) {
			req.setPid(ads.data);
		} else {
			req.setFid(ads.data);
		}
		WeShopApplication.getApp().getRequestQueue().add(req);
	}
}
