/*
 * Handles a tap on an ad image: it reads the Ads stored as the view's tag, logs an analytics event
 * whose key depends on the adapter's isMyShop flag, and then passes the ad to the adapter's
 * handleAdClick.
 */
package com.valsaro.weshop.adapter;

import android.view.View;

import com.valsaro.weshop.module.ads.Ads;
import com.umeng.analytics.MobclickAgent;

/**
 * Click Listener for Ads
 */
class AdsClickListener implements View.OnClickListener {

    final LoopAdsAdapter adapter;

    AdsClickListener(LoopAdsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is set in LoopAdsAdapter.instantiateItem, so any view given this listener must
        // carry an Ads tag for the cast and the title lookup to work.
        Ads ads = (Ads) v.getTag();
        if(adapter.isMyShop){
            MobclickAgent.onEvent(adapter.context, "kAdsMyshopClick", ads.title);
        }else{
            MobclickAgent.onEvent(adapter.context, "kAdsClick", ads.title);
        }
        adapter.handleAdClick(ads);
    }
}
