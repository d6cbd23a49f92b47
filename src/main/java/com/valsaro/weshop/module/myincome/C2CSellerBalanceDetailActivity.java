/*
 * Shows a seller's income detail as a three-tab swipeable pager whose pages list trades, refunds
 * and withdrawal records. onCreate inflates the layout, sets the action bar title and up arrow,
 * and attaches the adapter to the pager. It then binds the tab strip, which builds its tabs from
 * the adapter's titles. Before creating a fragment for a position, the adapter reuses one the
 * fragment manager already holds.
 */
package com.valsaro.weshop.module.myincome;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.TypefaceProvider;

public class C2CSellerBalanceDetailActivity extends BaseSwipeBackActivity {

    private BalanceDetailAdapter mAdapter;

    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTabIndicator;
    private int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_c2c_seller_balance_detail);

        if (mActionBar != null) {
            mActionBar.setTitle("我的收入");
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mViewPager = (ViewPager) findViewById(R.id.tab_pager);
        // The adapter must be on the pager before setViewPager below, because the tab strip reads
        // the pager's adapter to create one tab per page.
        mAdapter = new BalanceDetailAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);

        useMyOwnGesture = false;

        mTabIndicator = (PagerSlidingTabStrip) findViewById(R.id.tab_indicator);
        mTabIndicator.setViewPager(mViewPager);
        mTabIndicator.setTabTextColorSelected(getResources().getColor(R.color.wdsq_orange));
        mTabIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
        mTabIndicator.setTypeface(TypefaceProvider.loadTypeface(getResources()), Typeface.NORMAL);
        mTabIndicator.setShouldExpand(true);

    }

    static class BalanceDetailAdapter extends FragmentPagerAdapter {

        /**
         * Kept only to reach the activity's support fragment manager when getItem looks for an
         * existing fragment.
         */
        final C2CSellerBalanceDetailActivity activity;


        public BalanceDetailAdapter(C2CSellerBalanceDetailActivity activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as generateFragment: 0 is trades, 1 is refunds and any
            // other position is withdrawal records.
            return position == 0 ? "交易" : position == 1 ? "退款" : "提现记录";
        }

        private Fragment generateFragment(int position) {
            if (position == 0) {
                return new C2CSellerBalanceFeeFragment();
            } else if (position == 1) {
                return new C2CSellerBalanceRefundFragment();
            } else {
                return new C2CWithdrawRecordFragment();
            }
        }

        /**
         * The lookup only succeeds when buildSwitcherTag yields the same tag the fragment was
         * added under; otherwise a fresh fragment is built.
         */
        @Override
        public Fragment getItem(int position) {
            // reuse the fragment the pager already attached for this position
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(AppUtils.buildSwitcherTag(R.id.tab_pager, position));
            if (fragment == null) fragment = generateFragment(position);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must stay in step with the three cases of generateFragment and getPageTitle.
            return 3;
        }


    }

}
