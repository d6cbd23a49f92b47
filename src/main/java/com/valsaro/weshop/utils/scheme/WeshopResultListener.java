/*
 * Receives AdsHandlerChain outcomes for one ad parsed by WeshopAppSchemeHandler, keeping the
 * context, ad and URI so failures can be reported with the raw weshopapp_info value.
 */
package com.valsaro.weshop.utils.scheme;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandlerChain.OnHandleResultListener;
import com.valsaro.weshop.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

class WeshopResultListener implements OnHandleResultListener {
    final WeshopAppSchemeHandler owner;
    final Context context;
    final Ads ads;
    final Uri uri;

    WeshopResultListener(WeshopAppSchemeHandler owner, Context context, Ads ads, Uri uri) {
        this.owner = owner;
        this.context = context;
        this.ads = ads;
        this.uri = uri;
    }

    @Override
    public void onUnknownTarget() {
        // Reports the unmatched target and the raw parameter to analytics when no handler in the
        // chain accepts the ad.
        MobclickAgent.reportError(WeShopApplication.getApp(),
                String.format("unknow ad jump target[%s],  weshopapp_info=[%s]", ads.target, uri.getQueryParameter("weshopapp_info")));
    }

    @Override
    public void onLoginNeed() {
    }

    @Override
    public void onVersionError() {
        // The cast assumes an Activity, which handleUrl already requires; login-needed and success
        // outcomes do nothing.
        AppUtils.showUpgradeDialog((Activity) context);
    }

    @Override
    public void onSuccess() {
    }
}
