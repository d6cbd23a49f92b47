/*
 * Opens the home screen with no extras when the ad URL is exactly "home"; matching is
 * case-sensitive, and a null URL makes the equals call throw NullPointerException.
 */
package com.valsaro.weshop.module.ads.adshandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.utils.IntentUtils;

public class HomeJpHandler extends AdsHandler{

    @Override
    public boolean match(String url) {
        return url.equals("home");
    }

    @Override
    public void handle(Ads ads, Context context) {

        Intent intent = new Intent(context, HomeActivity.class);
        // Requires an Activity context for the cast.
        IntentUtils.startActivityAnimFromLeft((Activity) context, intent);

    }
}
