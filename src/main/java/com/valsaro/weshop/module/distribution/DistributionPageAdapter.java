/*
 * Builds the distribution pages from the activity's live tab list: each position gets a
 * DistributionFragment whose "cat" argument comes from that tab, and the tab's desc is the page
 * title. Before creating a fragment, getItem looks for one already registered under the tag built
 * from the pager id and the position.
 */
package com.valsaro.weshop.module.distribution;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valsaro.weshop.R;
import com.valsaro.weshop.utils.AppUtils;

class DistributionPageAdapter extends FragmentStatePagerAdapter {

    final DistributionActivity activity;

    public DistributionPageAdapter(DistributionActivity distributionActivity,
            FragmentManager fragmentManager) {
        super(fragmentManager);
        activity = distributionActivity;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads the list at call time, so a title is correct only while mTabs still holds that
        // position.
        return activity.mTabs.get(position).desc;
    }

    private Fragment generateFragment(int index) {
        Bundle b = new Bundle();
        // The fragment learns its category only through this "cat" argument.
        b.putString("cat", activity.mTabs.get(index).cat);
        return Fragment.instantiate(activity, DistributionFragment.class.getName(), b);
    }

    @Override
    public Fragment getItem(int position) {
        // Reuse a fragment already attached under the pager's tag, if any
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(
                AppUtils.buildSwitcherTag(R.id.pager, (long) position));
        // Example: for position 2, a fragment already found under the tag for the pager id and 2
        // is reused; otherwise a new one with tab 2's category is created.
        return f == null ? generateFragment(position) : f;
    }

    @Override
    public int getCount() {
        return activity.mTabs.size();
    }
}
