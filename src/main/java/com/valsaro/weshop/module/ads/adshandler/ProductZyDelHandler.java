/*
 * Asks the user to confirm, then deletes the product named by the ad's data string, for the
 * "product_del_zy" action. The confirm dialog shares its title, button labels and three-message
 * table with the on-shell and off-shell handlers. Only the positive button triggers doDelete,
 * which builds a DoProductDelReq and adds it to the application-wide request queue. Whatever the
 * outcome, success, failure or error, the hosting activity is finished afterwards, so the context
 * must be an Activity.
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
import com.valsaro.weshop.module.myproducts.DoProductDelReq;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.NetErrorHandler;

/**
 * 商品删除
 * 
 */
public class ProductZyDelHandler extends AdsHandler {

	private int productType = 0;

	@Override
	public boolean match(String action) {
		return action.equals("product_del_zy");
	}

	@Override
	public void handle(Ads ads, Context context) {
		// Index 1 selects the second entry of msgs, the one this handler uses; the off-shell and
		// on-shell handlers pass 0 and 2 into the same table.
		showConfirmDialog(1, ads, context);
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
						doDelete(ads, context);
					}
				});
		builder.show();
	}

	final void doDelete(final Ads ads, final Context context) {
		DoProductDelReq req = new DoProductDelReq();
		req.setRequestListener(new ApiRequestListener<CommonData>() {

			@Override
			public void onComplete() {

			}

			@Override
			public void onSuccess(CommonData data) {
				if (data.success) {
					AppUtils.showToast("\u5220\u9664\u6210\u529f");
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
		req.setType(productType);
		// Type 0 sends the id as a pid; any other type would send it as a fid.
		if (productType == 0) {
			req.setPid(ads.data);
		} else {
			req.setFid(ads.data);
		}
		WeShopApplication.getApp().getRequestQueue().add(req);
	}
}
