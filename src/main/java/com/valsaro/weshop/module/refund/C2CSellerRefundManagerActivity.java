/*
 * Hosts a three-tab pager of seller after-sales lists and shows a count badge on the first tab.
 * onCreate connects the adapter to the ViewPager and to the numbered tab strip. Each onResume
 * requests the shop notice counts again. The listener stores the reply in mC2CNoticeCountModel and
 * pushes the summed refund, complaint and return counts onto tab 0. The adapter reads the same
 * stored model through getPageNumCount, so both paths that feed the badge use the same sum.
 */
package com.valsaro.weshop.module.refund;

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

/**
 * 售后管理
 *
 */
public class C2CSellerRefundManagerActivity extends BaseSwipeBackActivity {

    private ViewPager mViewPager;
    private RefundManagrAdapter mAdapter;
    PagerSlidingNumTabStrip mTabIndicator;

    int pos = 0;

    /**
     * Holds the last notice counts received; it stays null until the first successful request, so
     * getPageNumCount returns 0 until then.
     */
    NoticeCount mC2CNoticeCountModel;
    private GetShopNoticeNumRequset mGetShopNoticeRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_manager);
		if (mActionBar != null) {
			mActionBar.setTitle(R.string.c2c_afterSale_manager);
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new RefundManagrAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);

        mTabIndicator = (PagerSlidingNumTabStrip) findViewById(R.id.tab_indicator);
        mTabIndicator.setmType(PagerSlidingNumTabStrip.TYPE_NUMBER);
        mTabIndicator.setViewPager(mViewPager);
        mTabIndicator.setTabTextColorSelected(getResources().getColor(R.color.main_orange));
        mTabIndicator.setTextColor(getResources().getColor(R.color.textColorGray));
        mTabIndicator.setTypeface(TypefaceProvider.loadTypeface(getResources()), Typeface.NORMAL);
        mTabIndicator.setOnPageChangeListener(listener);
        mTabIndicator.setShouldExpand(true);
	}

    /**
     * Tracks page changes; only selection matters here, so the scroll callbacks are left empty.
     */
    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Only the first page sets the inherited useMyOwnGesture flag to true; selecting any
            // other page clears it.
            if (position == 0) {
                useMyOwnGesture = true;
            } else {
                useMyOwnGesture = false;
            }
            pos = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // The counts are fetched on every resume, not once in onCreate, so the badge refreshes
        // whenever the user comes back to this screen.
        requestGetC2CNotice();
    }

    public void requestGetC2CNotice() {
        // The request is skipped unless the user is logged in and user info exists, because the
        // uid below is read from that user info.
        if (!(mApp.isLogin() && WeShopApplication.getApp().getUserInfo() != null)) {
            return;
        }

        // Finishes any request still pending before queueing a new one, so repeated resumes leave
        // at most one notice request active.
        if (mGetShopNoticeRequest != null) {
            mGetShopNoticeRequest.finish();
            mGetShopNoticeRequest = null;
        }
        mGetShopNoticeRequest = new GetShopNoticeNumRequset().setUid(WeShopApplication.getApp().getUserInfo().mUId);
        mGetShopNoticeRequest.setRequestListener(mGetNoticeListener);
        addRequestToQueue(mGetShopNoticeRequest);
    }

    private ApiRequestListener<NoticeCount> mGetNoticeListener = new ApiRequestListener<NoticeCount>() {
        @Override
        public void onComplete() {
        }

        @Override
        public void onSuccess(NoticeCount notice) {
            // A null reply is ignored, which keeps the previous counts and badge.
            if (notice != null) {
                mC2CNoticeCountModel = notice;
                // Guards against a reply that arrives before the tab strip has been created.
                if (mTabIndicator != null) {
                    // The tab 0 badge is the sum of the three counts; for example 2 refunds, 1
                    // complaint and 3 returns show 6.
                    mTabIndicator.updateTabNum(0, notice.refundCount + notice.complaintCount + notice.returnCount);
                }
            }
        }

        @Override
        public void onError(Exception e) {
            // Errors are only logged, so the badge keeps its last value.
            e.printStackTrace();
        }
    };

    /**
     * Supplies three list fragments plus their titles and badge numbers; it reads
     * mC2CNoticeCountModel from the enclosing activity.
     */
    class RefundManagrAdapter extends FragmentPagerAdapter implements NumTabProvider {
        public RefundManagrAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 and 1 get their own titles; any other position gets the third title.
            return position == 0 ? getString(R.string.order_item_refund_status_reject_refund)
                    : position == 1?getString(R.string.c2c_order_item_refund_status_waiting_refund)
                    : getString(R.string.order_item_refund_status_reject_drawBack);
        }

        private Fragment generateFragment(int position) {
            C2CAfterSaleManagerFragment fragment = new C2CAfterSaleManagerFragment();
            // Tab 0 maps to status 3, tab 1 to status 1 and tab 2 to status 2.
            if (position == 0) {
                fragment.setStatus(3);// the first tab uses status 3
            } else{
                fragment.setStatus(position);
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Looks for a fragment already registered under a tag built from the pager id and
            // position, such as one restored after recreation, so it is reused instead of
            // duplicated.
            String name = AppUtils.buildSwitcherTag(R.id.pager, position);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
            if (fragment == null) {
                fragment = generateFragment(position);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // This count must match the three title branches in getPageTitle.
            return 3;
        }

        @Override
        public int getPageNumCount(int position) {
            // Only tab 0 shows a number, and only once counts have arrived; every other case
            // returns 0.
            if (mC2CNoticeCountModel != null && position == 0) {
                return mC2CNoticeCountModel.refundCount + mC2CNoticeCountModel.complaintCount + mC2CNoticeCountModel.returnCount;
            }
            return 0;
        }

        @Override
        public boolean isShowDot(int position) {
            // No tab ever shows a dot.
            return false;
        }

    }
}
