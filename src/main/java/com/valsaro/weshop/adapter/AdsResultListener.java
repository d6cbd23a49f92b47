/*
 * Receives the result of AdsHandlerChain.handleAds for one ad and reacts to it. A version error
 * shows an upgrade dialog, a login requirement opens the login screen, and an unknown target sends
 * an analytics error report. Success does nothing. The listener keeps the adapter for its context
 * and the ad for the report text.
 */
package com.valsaro.weshop.adapter;

import android.app.Activity;
import android.content.Intent;

import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandlerChain;
import com.valsaro.weshop.module.login.LoginActivity;
import com.valsaro.weshop.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Callback for handling result of AdsHandleChain
 */
class AdsResultListener implements AdsHandlerChain.OnHandleResultListener {

    final LoopAdsAdapter adapter;
    final Ads ads;

    AdsResultListener(LoopAdsAdapter adapter, Ads ads) {
        this.adapter = adapter;
        this.ads = ads;
    }

    @Override
    public void onVersionError() {
        // The adapter context is cast, so it must be an Activity here.
        AppUtils.showUpgradeDialog((Activity) adapter.context);
    }

    @Override
    public void onLoginNeed() {
        // Opens LoginActivity from the adapter's context without waiting for a result.
        adapter.context.startActivity(new Intent(adapter.context, LoginActivity.class));
    }

    @Override
    public void onUnknownTarget() {
        // The report holds the ad's target and its full JSON, so the unhandled target can be found
        // from the report alone.
        MobclickAgent.reportError(adapter.context, String.format(
                    "in HomeFragment onAdsClick, unknow ad jump target[%s], ad content[%s]",
                    ads.target, ads.toJsonString()));
    }

    @Override
    public void onSuccess() {
        // no-op
    }
}
