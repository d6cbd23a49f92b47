/*
 * Takes a product off the shelf for the "product_offshell_zy" action once the user confirms. The
 * dialog shows msgs index 0 from the table shared with the delete and on-shell handlers. The
 * positive button calls doShell with status -1, which builds a DoProductShellReq with that status,
 * the type from productType and the ad's data as its id. The request goes to the application-wide
 * queue. After any reply or error the hosting activity is finished, so the context must be an
 * Activity.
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
 * 商品下架
 *
 */
public class ProductZyOffShellHandler extends AdsHandler {

    private int productType = 0;
    @Override
    public boolean match(String action) {
        return action.equals("product_offshell_zy");
    }

    @Override
    public void handle(Ads ads, Context context) {
        showConfirmDialog(0, ads, context);
    }

    private void showConfirmDialog(int index, final Ads ads, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
        // string resource ids
        builder.setTitle(2131559351);
        int[] msgs = new int[] {2131559244, 2131559243, 2131559245};
        builder.setMessage(msgs[index]);
        builder.setNegativeButton(2131558605, null);
        builder.setPositiveButton(2131558609, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Status -1 is the off-shelf value here; the on-shell handler sends 1 through an
                // identical doShell.
                doShell(ads, -1, context);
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
                    // For example, status -1 picks the first toast text and any other status picks
                    // the second, so one doShell body serves both shelf directions.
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
        // productType 0 routes ads.data into setPid; any other value would use setFid.
        if (productType == 0) {
            req.setPid(ads.data);
        } else {
            req.setFid(ads.data);
        }
        WeShopApplication.getApp().getRequestQueue().add(req);
    }
}
