/*
 * Handles the "message" ad URL by opening the home screen with "tabIndex" set to
 * HomeActivity.MESSAGE, the same extra the "fx_market" route fills with another constant.
 */
package com.valsaro.weshop.module.ads.adshandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.utils.IntentUtils;

public class MessageJpHandler extends AdsHandler{

    @Override
    public boolean match(String url) {
        return url.equals("message");
    }

    @Override
    public void handle(Ads ads, Context context) {

        Intent intent = new Intent(context, HomeActivity.class);
        // Without this extra the launch would be the same as the plain "home" route.
        intent.putExtra("tabIndex", HomeActivity.MESSAGE);
        IntentUtils.startActivityAnimFromLeft((Activity)context, intent);

    }
}
