/*
 * For the "order_manager" URL, opens the order management screen and forwards the ad's data as its
 * "tabIndex" extra.
 */
package com.valsaro.weshop.module.ads.adshandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.order.C2COrderManageActivity;
import com.valsaro.weshop.utils.IntentUtils;

public class OrderMassageJpHandler extends AdsHandler{

    @Override
    public boolean match(String url) {
        return url.equals("order_manager");
    }

    @Override
    public void handle(Ads ads, Context context){

        Intent intent = new Intent(context, C2COrderManageActivity.class);
        // ads.data is a String (other handlers pass it as a product id), so the tab travels as a
        // String extra; a null value is stored as null.
        intent.putExtra("tabIndex",ads.data);
        IntentUtils.startActivityAnimFromLeft((Activity) context,intent);
    }

}
