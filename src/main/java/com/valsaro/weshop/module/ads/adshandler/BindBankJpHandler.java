/*
 * Launches the bank card binding screen for an ad whose URL is exactly "bind_bank", using a
 * left-side entry animation; the Ads argument is not read.
 */
package com.valsaro.weshop.module.ads.adshandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.setting.BindBankCardActivity;
import com.valsaro.weshop.utils.IntentUtils;

public class BindBankJpHandler extends AdsHandler {

    @Override
    public boolean match(String url) {
        return url.equals("bind_bank");
    }

    @Override
    public void handle(Ads ads, Context context){

        Intent intent = new Intent(context, BindBankCardActivity.class);
        // The cast throws ClassCastException unless the context is an Activity.
        IntentUtils.startActivityAnimFromLeft((Activity) context,intent);

    }
}
