/*
 * For the "my_product" URL, opens the home screen with no tab extra, so the launch is identical to
 * the "home" route; the ad is not read.
 */
package com.valsaro.weshop.module.ads.adshandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.utils.IntentUtils;

public class MyProductJpHandler extends AdsHandler{

    @Override
    public boolean match(String url) {
        return url.equals("my_product");
    }

    @Override
    public void handle(Ads ads, Context context){

        Intent intent = new Intent(context, HomeActivity.class);
        // The context must be an Activity for this cast.
        IntentUtils.startActivityAnimFromLeft((Activity)context,intent);

    }
}
