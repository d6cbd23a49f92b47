/*
 * Routes the "product_add" URL to the product edit screen with no extras, so nothing identifies an
 * existing product; the ad is not read.
 */
package com.valsaro.weshop.module.ads.adshandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.publish.C2CProductEditActivity;
import com.valsaro.weshop.utils.IntentUtils;

public class ProductAddJpHandler extends AdsHandler{

    @Override
    public boolean match(String url) {
        return url.equals("product_add");
    }

    @Override
    public void handle(Ads ads, Context context){

        Intent intent = new Intent(context, C2CProductEditActivity.class);
        // Requires an Activity context for the cast.
        IntentUtils.startActivityAnimFromLeft((Activity) context,intent);

    }
}
