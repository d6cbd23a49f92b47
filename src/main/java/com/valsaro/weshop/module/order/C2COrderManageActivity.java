/*
 * Hosts the seller's order screen: five tabs, labelled all, awaiting payment, awaiting shipment,
 * awaiting receipt and completed. Each tab is a C2CAllOrderFragment created for one status. The
 * pager adapter creates or finds each page's fragment and records the last status it created in
 * mStatus. onResume uses that field to refresh the current page, and it also requests notice
 * counts, whose sum is shown as a number on the awaiting-shipment tab. The intent extra "tabIndex"
 * can choose the starting tab, and ship results arriving here are forwarded to the current page.
 */
package com.valsaro.weshop.module.order;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.NumTabProvider;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.model.NoticeCount;
import com.valsaro.weshop.module.myshop.GetShopNoticeNumRequset;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.TypefaceProvider;
import com.valsaro.weshop.views.PagerSlidingNumTabStrip;

public class C2COrderManageActivity extends BaseSwipeBackActivity {

    PagerSlidingNumTabStrip mTabIndicator;

    private ViewPager vp_collection;

    private C2COrderManagePageAdapter mAdapter;

    /**
     * 最近生成的订单列表对应的状态
     */
    public int mStatus;

    /**
     * Status code that generateFragment gives to the first tab ("all").
     */
    public static final int STATUS_UNCOMMENT = 100;

    public static final int STATUS_WAIT_FOR_PAY = 1;

    public static final int STATUS_WAIT_FOR_SHIPPING = 2;

    public static final int STATUS_WAIT_FOR_RECEIVING = 3;

    public static final int STATUS_DONE = 4;

    NoticeCount mC2CNoticeCountModel;

    private GetShopNoticeNumRequset mGetShopNoticeRequest;

    /**
     * Index of the page last selected, updated by the page-change listener.
     */
    int pos = 0;

    private int ordercount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c2c_order_manage);
        // Set to true because the pager starts on page 0, matching what the page-change listener
        // does for that page.
        useMyOwnGesture = true;
        initViews();
    }

    @SuppressWarnings("deprecation")
    public void initViews() {
        if (mActionBar != null) {
            mActionBar.setTitle("订单管理");

            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        vp_collection = (ViewPager) findViewById(R.id.vp_collection);
        mAdapter = new C2COrderManagePageAdapter(this, getSupportFragmentManager());
        vp_collection.setAdapter(mAdapter);

        mTabIndicator = (PagerSlidingNumTabStrip) findViewById(R.id.tab_indicator);
        mTabIndicator.setViewPager(vp_collection);
        mTabIndicator.setmType(PagerSlidingNumTabStrip.TYPE_NUMBER);
        mTabIndicator.setTabTextColorSelected(getResources().getColor(R.color.orange_ff5973));
        mTabIndicator.setTextColor(getResources().getColor(R.color.gray_979797));
        mTabIndicator.setTypeface(TypefaceProvider.loadTypeface(getResources()), Typeface.NORMAL);
        // The listener is registered on the tab strip, which has already been bound to the pager
        // above.
        mTabIndicator.setOnPageChangeListener(listener);
        mTabIndicator.setShouldExpand(true);

        Intent intent = getIntent();
        if (null != intent) {
            ordercount = intent.getIntExtra("ordercount", 0);
        }
        // "tabIndex" arrives as a string and must be numeric, or Integer.valueOf throws
        // NumberFormatException. Only 0 to 4 are accepted, the five tab positions; for example "2"
        // opens awaiting shipment, and "7" is ignored, leaving page 0.
        if (intent != null && intent.getStringExtra("tabIndex") != null) {
            final int tabIndex = Integer.valueOf(intent.getStringExtra("tabIndex"));
            if (tabIndex < 5 && tabIndex >= 0) {
                vp_collection.setCurrentItem(tabIndex);
            }
        }


    }

    /**
     * useMyOwnGesture is set to true only while page 0 is shown. The selected index is kept in
     * pos, and invalidateOptionsMenu makes the options menu be built again for the new page.
     */
    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                useMyOwnGesture = true;
            } else {
                useMyOwnGesture = false;
            }
            pos = position;
            invalidateOptionsMenu();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // mStatus stays 0 until generateFragment has run once, so the first resume after creation
        // skips this; later resumes reload the current page by calling its onResume directly.
        if (mStatus != 0) {
            mAdapter.notifyDataSetChanged();
            mAdapter.getItem(vp_collection.getCurrentItem()).onResume();
        }
        // Counts are fetched on every resume, so the tab number follows changes made on other
        // screens.
        requestGetC2CNotice();
    }

    /**
     * The order adapter starts the ship screen from this activity, so its result arrives here; it
     * is passed on to the page shown, whose list waits for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes go only to the base class. getItem returns the live fragment found
        // by tag, so the result reaches the page the user sees.
        if (requestCode == C2CAllOrderFragment.REQUEST_CODE) {
            mAdapter.getItem(vp_collection.getCurrentItem()).onActivityResult(requestCode,
                    resultCode, data);
        }
    }

    public void requestGetC2CNotice() {
        // Requires a logged-in user with user info, because the request needs the user's uid.
        if (mApp.isLogin() && WeShopApplication.getApp().getUserInfo() != null) {
            // Any earlier request is finished before a new one is queued, so at most one count
            // request from this activity is pending.
            if (mGetShopNoticeRequest != null) {
                mGetShopNoticeRequest.finish();
                mGetShopNoticeRequest = null;
            }
            mGetShopNoticeRequest = new GetShopNoticeNumRequset().setUid(
                    WeShopApplication.getApp().getUserInfo().mUId);
            mGetShopNoticeRequest.setRequestListener(mGetNoticeListener);
            addRequestToQueue(mGetShopNoticeRequest);
        }
    }

    /**
     * Stores the counts for getPageNumCount and pushes the sum to tab 2 right away. Errors go to
     * the base handler, and completion needs no work.
     */
    private ApiRequestListener mGetNoticeListener = new ApiRequestListener<NoticeCount>() {

        @Override
        public void onError(Exception e) {
            handleException(e);
        }

        @Override
        public void onSuccess(NoticeCount result) {
            if (result != null) {
                mC2CNoticeCountModel = result;
                if (mTabIndicator != null) {
                    // Tab 2 (awaiting shipment) shows to-pay plus to-ship, e.g. 3 + 2 gives 5.
                    mTabIndicator.updateTabNum(2, result.toPayCount + result.toShipCount);
                }
            }
        }

        @Override
        public void onComplete() {
        }
    };

    class C2COrderManagePageAdapter extends FragmentPagerAdapter implements NumTabProvider {

        /**
         * Tab labels: all, awaiting payment, awaiting shipment, awaiting receipt, completed;
         * getCount returns the length of this array, 5.
         */
        String[] title = {"全部", "待付款", "待发货", "待收货", "已完成"};

        final C2COrderManageActivity activity;

        public C2COrderManagePageAdapter(C2COrderManageActivity activity,
                FragmentManager childFragmentManager) {
            super(childFragmentManager);
            this.activity = activity;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

        /**
         * Maps a position to its status, stores it in activity.mStatus and creates the fragment
         * for it. A position outside 0 to 4 leaves mStatus unchanged, so the previous status is
         * reused.
         */
        final Fragment generateFragment(int position) {
            switch (position) {
                case 0:
                    activity.mStatus = STATUS_UNCOMMENT;
                    break;
                case 1:
                    activity.mStatus = STATUS_WAIT_FOR_PAY;
                    break;
                case 2:
                    activity.mStatus = STATUS_WAIT_FOR_SHIPPING;
                    break;
                case 3:
                    activity.mStatus = STATUS_WAIT_FOR_RECEIVING;
                    break;
                case 4:
                    activity.mStatus = STATUS_DONE;
                    break;
            }
            return C2CAllOrderFragment.newInstance(activity.mStatus);
        }

        @Override
        public Fragment getItem(int position) {
            // The activity calls getItem directly in onResume and onActivityResult, so a fragment
            // already registered under the tag built from the pager id and position is returned
            // instead of a new, unattached one.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(
                    AppUtils.buildSwitcherTag(R.id.vp_collection, (long) position));
            if (fragment != null) {
                return fragment;
            }

            return generateFragment(position);

        }

        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public int getPageNumCount(int position) {
            // Must match the sum shown in the listener's onSuccess, so the number stays the same
            // when the strip redraws from this provider.
            if (activity.mC2CNoticeCountModel != null && position == 2) {
                return activity.mC2CNoticeCountModel.toPayCount
                        + activity.mC2CNoticeCountModel.toShipCount;
            }
            return 0;
        }

        @Override
        public boolean isShowDot(int position) {
            // No tab shows a dot; numbers are the only marker used here.
            return false;
        }
    }

}
