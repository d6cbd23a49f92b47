/*
 * Sends an analytics event each time the user lands on a new distribution tab, naming the tab by
 * its desc.
 */
package com.valsaro.weshop.module.distribution;

import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.valsaro.weshop.WeShopApplication;
import com.umeng.analytics.MobclickAgent;

class DistributionPageChangeListener implements OnPageChangeListener {
    final DistributionActivity activity;

    DistributionPageChangeListener(DistributionActivity distributionActivity) {
        activity = distributionActivity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Skips the event when the position is past the end of mTabs, so get(position) cannot
        // throw.
        if (activity.mTabs.size() > position) {
            MobclickAgent.onEvent(WeShopApplication.getApp(), "kCategoryclicks",
                    activity.mTabs.get(position).desc);
        }
    }
}
