/*
 * Asks for confirmation and then deletes a distribution item for the "product_del_fx" URL. The
 * dialog's positive button calls doDelete, which queues a delete request keyed by ads.data. On
 * success the screen calls goBack on the WebViewActivity or posts the id on EventBus and finishes;
 * a server-side failure only shows the returned message.
 */
package com.valsaro.weshop.module.ads.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.event.TextValue;
import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.myproducts.DoProductDelReq;
import com.valsaro.weshop.module.webview.WebViewActivity;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.NetErrorHandler;

import de.greenrobot.event.EventBus;

public class ProductFxDelHandler extends AdsHandler{

    /**
     * Never changes in this class, so doDelete always sends type 1 and takes the fid branch.
     */
    private int productType = 1;

    @Override
    public boolean match(String url) {
        return url.equals("product_del_fx");
    }

    @Override
    public void handle(Ads ads, Context context){

        // Index into the dialog's message array; 1 picks its second entry.
        final int type=1;

        showConfirmDialog(type,ads,context);
    }

    private void showConfirmDialog(final int type, final Ads ads, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
        builder.setTitle(2131559351);
        // An index outside 0 to 2 would throw ArrayIndexOutOfBoundsException.
        int[] msgResId = {2131559244, 2131559243, 2131559245};
        builder.setMessage(msgResId[type]);
        builder.setNegativeButton(2131558605, null);
        builder.setPositiveButton(2131558609, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No request is sent unless the user confirms; the null negative listener just
                // dismisses.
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
                if(data.success) {
                    AppUtils.showToast("删除成功" );
                    // A source of "activity" means the context must be a WebViewActivity, or the
                    // cast below fails.
                    if("activity".equals(ads.source)){
                        WebViewActivity webViewActivity = (WebViewActivity)context;
                        webViewActivity.goBack();
                    }else{
                        // Subscribers receive the removed item's id before the screen closes.
                        EventBus.getDefault().post(new TextValue(ads.data));
                        ((Activity)context).finish();
                    }
                } else {
                    AppUtils.showToast(data.message);
                }
            }

            @Override
            public void onError(Exception e) {
                // A network error is reported and the screen is finished as well.
                NetErrorHandler.handleError(e, (Activity)context);
                ((Activity)context).finish();
            }
        });
        req.setType(productType);
        // type 0 identifies the item by product id, otherwise by distribution id
        if (productType == 0) {
            req.setPid(ads.data);
        } else {
            req.setFid(ads.data);
        }
        // The listener runs only once the shared application queue processes this request.
        WeShopApplication.getApp().getRequestQueue().add(req);
    }

}
