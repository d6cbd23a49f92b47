/*
 * Maps the "my_fee" ad URL to the seller balance screen, started with no extras and the left-side
 * animation; the ad itself is not read.
 */
package com.valsaro.weshop.module.ads.adshandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.myincome.C2CSellerMyBalanceActivity;
import com.valsaro.weshop.utils.IntentUtils;

public class MyFeeJpHandler extends AdsHandler{

    @Override
    public boolean match(String url) {
        return url.equals("my_fee");
    }

    @Override
    public void handle(Ads ads, Context context){

        Intent intent = new Intent(context, C2CSellerMyBalanceActivity.class);
        // A non-Activity context fails at this cast.
        IntentUtils.startActivityAnimFromLeft((Activity) context,intent);

    }
}
