/*
 * Shows the splash ads in a ViewPager that advances every AD_CHANGE_INTERVAL ms and, after the
 * last page, leaves through startAppActivity, which records the time and finishes with a left
 * animation. One Handler posts mChangeAdsRunnable. startChangeAds cancels and reposts it, and
 * stopChangeAds sets mStopChangeAds and cancels it, so page changes, dialogs and lifecycle calls
 * keep at most one advance pending. The last page swaps the dot indicator for a text hint, and
 * dragging past it also exits. Tapping an ad's jump button stops the timer and hands the ad to the
 * handler chain, whose callbacks finish, ask for login or offer an upgrade.
 */
package com.valsaro.weshop.module.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.cache.FileCache;
import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandlerChain;
import com.valsaro.weshop.module.ads.AdsHandlerChain.OnHandleResultListener;
import com.valsaro.weshop.module.ads.BeiBeiAdsManager;
import com.valsaro.weshop.module.ads.BeiBeiAdsManager.AdsType;
import com.valsaro.weshop.module.login.LoginActivity;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.BeiBeiLog;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

/**
 * 开屏广告页面
 */
public class SplashAdsActivity extends BaseActivity {
    /**
     * Delay between automatic page changes: 5000 ms.
     */
    public static final int AD_CHANGE_INTERVAL = 5 * 1000;

    private AdsHandlerChain mHandlers;

    private CirclePageIndicator mIndicator;

    WeShopApplication mApp;
    SplashAdsAdapter mViewPagerAdapter;
    ViewPager mViewPager;
    // 自动切换广告
    boolean mStopChangeAds = false;
    Handler mHandler = new Handler();
    Runnable mChangeAdsRunnable = new Runnable() {

        @Override
        public void run() {
            // Clears any other queued copy so a single pass never leaves a duplicate behind.
            mHandler.removeCallbacks(mChangeAdsRunnable);
            if (!mStopChangeAds) {
                int cur = mViewPager.getCurrentItem();
                // With three ads, pages 0 and 1 move to the next page and page 2 exits. Moving
                // fires onPageSelected, whose startChangeAds reposts this runnable and keeps the
                // cycle going.
                if (cur < mViewPagerAdapter.getCount() - 1) {
                    mViewPager.setCurrentItem(++cur);
                } else {
                    startAppActivity();
                }
            }
        }
    };

    /**
     * The same list backs the adapter, so its size is the page count.
     */
    private List<Ads> mAdData;
    // 底部的文字提示，可能为指示点或者“向左滑动跳过开屏广告”
    private TextView mBottomTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BeiBeiLog.i("dev", "SplashAdsActivity created");
        super.onCreate(savedInstanceState);
        useMyOwnGesture = false;
        setContentView(R.layout.activity_splash);
        mApp = WeShopApplication.getApp();
        initViews();
        mHandlers = AdsHandlerChain.getHandlerChain();
    }

    private void initViews() {
        mAdData = BeiBeiAdsManager.getInstance().loadAds(AdsType.Splash);
        // With no ads the activity leaves at once and the pager, adapter and indicator are never
        // set up.
        if (mAdData == null || mAdData.isEmpty()) {
            startAppActivity();
            return;
        }

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPagerAdapter = new SplashAdsAdapter(this, mAdData);
        mViewPager.setAdapter(mViewPagerAdapter);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
        mBottomTextView = (TextView) findViewById(R.id.last_page_text);
        mIndicator.setOnPageChangeListener(new OnPageChangeListener() {
            // Previous scroll state, kept to tell how a drag ended.
            private int mLastSate;

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            /**
             * 如果有多个广告，最后一个广告显示“向左滑动跳过开屏广告”，而不是圆点指示器
             */
            @Override
            public void onPageSelected(int position) {
                // Every selection, manual or automatic, restarts the timer, so a page reached by
                // swiping also gets the full 5 s.
                if (position == mViewPagerAdapter.getCount() - 1) {
                    displayIndicator(false);
                } else {
                    displayIndicator(true);
                }
                startChangeAds();
            }

            /**
             * 解决最后一页左划一次跳入到首页
             */
            @Override
            public void onPageScrollStateChanged(int state) {
                int cur = mViewPager.getCurrentItem();
                int total = mViewPagerAdapter.getCount();
                // On the last page, a state going from dragging straight to idle means the drag
                // ended with no page to settle onto, i.e. the user swiped left past the end, so
                // the app is entered. An ordinary page change passes through settling and does not
                // trigger this.
                if (mViewPager.getCurrentItem() == mViewPagerAdapter.getCount() - 1) {
                    if (state == ViewPager.SCROLL_STATE_IDLE && mLastSate == ViewPager.SCROLL_STATE_DRAGGING) {
                        startAppActivity();
                    }
                }
                mLastSate = state;
            }

        });
        // onPageSelected is not called for the first page, so a single ad gets its text hint here.
        // With one ad that page is also the last.
        if (mViewPagerAdapter.getCount() == 1) {
            mBottomTextView.setText("<<向左滑动或5s后进入首页");
            displayIndicator(false);
        }
    }

    final void startChangeAds() {
        mStopChangeAds = false;
        mHandler.removeCallbacks(mChangeAdsRunnable);
        mHandler.postDelayed(mChangeAdsRunnable, AD_CHANGE_INTERVAL);
    }

    final void stopChangeAds() {
        mStopChangeAds = true;
        mHandler.removeCallbacks(mChangeAdsRunnable);
    }

    /**
     * 处理“向左滑动跳过开屏广告”与指示点的显隐
     * 
     * @param display
     */
    final void displayIndicator(boolean display) {
        if (display) {
            mBottomTextView.setVisibility(View.GONE);
            mIndicator.setVisibility(View.VISIBLE);
        } else {
            mIndicator.setVisibility(View.GONE);
            mBottomTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels the pending advance so it cannot fire after leaving, then stores the exit time in
     * seconds under "splash_ads_time".
     */
    final void startAppActivity() {
        mHandler.removeCallbacks(mChangeAdsRunnable);
        // 记录广告的最近一次展示时间
        PreferenceUtils.setLong(WeShopApplication.getApp(), "splash_ads_time", System.currentTimeMillis() / 1000);
        IntentUtils.finishActivityAnimToLeft(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The timer starts each time the activity becomes visible.
        startChangeAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping on destroy leaves no pending advance aimed at the finished activity.
        stopChangeAds();
    }

    /**
     * Reports the click with the ad's desc to analytics before handling it. If the handler chain
     * throws, the cached splash ad file named "ads_manager_ads_type_" plus the type is deleted.
     */
    final void onAdsClick(Ads ads) {
        final String event = "kSplashAdsClicks";
        MobclickAgent.onEvent(this, event, ads.desc);
        try {
            mHandlers.handleAds(ads, new OnHandleResultListener() {
                @Override
                public void onVersionError() {
                    AppUtils.showUpgradeDialog(SplashAdsActivity.this);
                }

                @Override
                public void onLoginNeed() {
                    showLoginDialog();
                }

                @Override
                public void onUnknownTarget() {
                    // 处理失败
                    finish();
                }

                @Override
                public void onSuccess() {
                    // 处理成功
                    finish();
                }

            }, this);
        } catch (Exception e) {
            e.printStackTrace();
            FileCache.delete(mApp, "ads_manager_ads_type_" + AdsType.Splash);
        }
    }

    /**
     * The timer is stopped while the dialog is open. Cancel restarts it, and the login button
     * opens LoginActivity without restarting it.
     */
    final void showLoginDialog() {
        stopChangeAds();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setMessage(getString(R.string.lg_tip_login)).setNegativeButton(R.string.act_common_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startChangeAds();
                    }
                }).setPositiveButton(R.string.lg_tip_login_import, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(SplashAdsActivity.this, LoginActivity.class));
                    }
                }).show();
    }

    /**
     * Inflates one page per ad; each page's root view is also the key object that ViewPager gets
     * back in isViewFromObject and destroyItem.
     */
    public class SplashAdsAdapter extends PagerAdapter {
        private List<Ads> mData;
        final SplashAdsActivity activity;
        private DisplayImageOptions mOptions;

        public SplashAdsAdapter(SplashAdsActivity activity, List data) {
            this.activity = activity;
            mData = data;
            mOptions = WeShopApplication.getApp().getImageOptionsBuilder().showImageForEmptyUri(0).showStubImage(0)
                    .showImageOnFail(0).build();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            activity.getLayoutInflater();
            View splashView = LayoutInflater.from(activity).inflate(R.layout.item_splash_ads, null);
            ImageView imageView = (ImageView) splashView.findViewById(R.id.image_view);
            Button jumpTextView = (Button) splashView.findViewById(R.id.jump);

            final Ads ads = mData.get(position);
            // 设置图片背景色
            try {
                // bg holds the colour without its "#". A value Color.parseColor rejects keeps the
                // default background and deletes the cached splash ads file.
                splashView.setBackgroundColor(Color.parseColor("#" + ads.bg));
            }  catch (IllegalArgumentException e) {
                //颜色值设置错误
                FileCache.delete(activity.mApp, "ads_manager_ads_type_" + AdsType.Splash);
            }
            // An ad with an empty target hides its jump button, so there is nothing to tap for it.
            if (TextUtils.isEmpty(ads.target)) {
                jumpTextView.setVisibility(View.GONE);
            } 
            activity.mApp.displayImage(ads.img, imageView, mOptions, R.drawable.icon_default);

            jumpTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.stopChangeAds();
                    activity.onAdsClick(ads);
                }
            });
            // The page must be added to the container before it is returned, since destroyItem
            // later removes this same view.
            container.addView(splashView);
            return splashView;
        }
    }

}
