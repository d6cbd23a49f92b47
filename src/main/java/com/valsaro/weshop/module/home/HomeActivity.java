/*
 * Hosts a three-tab home screen whose content fragments are shown through a FragmentSwitcher, with
 * the tab bar's selected state kept in step by changeTab. On creation it wires the tabs and opens
 * the goods tab. It then routes any incoming intent (a tab index, an ad URI or a "goto" bundle)
 * through JumpToSomeWhereIfNeeded, and may start the splash ad screen only when no ad was handled
 * and the activity is not being recreated. mFragmentId is the current-tab state read by click
 * handling, top-bar forwarding, share events and saved state. EventBus registration in onCreate is
 * paired with unregistering in onDestroy, and one-time guide overlays are gated by preference
 * flags.
 */
package com.valsaro.weshop.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaro.im.xmppsdk.db.ConversationDao;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.event.ShareEvent;
import com.valsaro.weshop.event.StatusMessage;
import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandlerChain;
import com.valsaro.weshop.module.ads.AdsHandlerChain.OnHandleResultListener;
import com.valsaro.weshop.module.ads.BeiBeiAdsManager;
import com.valsaro.weshop.module.ads.BeiBeiAdsManager.AdsType;
import com.valsaro.weshop.module.distribution.DistributionHomeFragment;
import com.valsaro.weshop.module.im.C2CMessageCenterFragment;
import com.valsaro.weshop.module.myshop.MyShopActivityFragment;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.FragmentSwitcher;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.views.SimpleTopBar;
import com.valsaro.weshop.views.SimpleTopBar.InitSimpleTopBar;

import de.greenrobot.event.EventBus;

import java.util.List;

public class HomeActivity extends BaseActivity implements OnClickListener, InitSimpleTopBar {
    /**
     * Tab ids are consecutive (0, 1, 2) and double as indexes into mTabBars and mFragmentTabs, so
     * each must stay below TAB_COUNT.
     */
    public static final int MINE_SHOP = 0;
    public static final int CHOOSE_GOODS = MINE_SHOP + 1;
    public static final int MESSAGE = CHOOSE_GOODS + 1;

    /**
     * Current tab id, set by every switchFragment call; it starts on the goods tab.
     */
    private int mFragmentId = CHOOSE_GOODS;
    private FragmentSwitcher myFragmentManager;

    public static final int TAB_COUNT = 3;

    private View mMainView; //页面主界面view
    private TextView mMsgCount; //消息数

    private RelativeLayout[] mTabBars = new RelativeLayout[TAB_COUNT];
    /**
     * Filled lazily by switchFragment with the fragment found for each tab; onTopBarSelected
     * forwards to the entry at mFragmentId.
     */
    private InitSimpleTopBar[] mFragmentTabs = new InitSimpleTopBar[TAB_COUNT];
    /**
     * Time of the last back press in milliseconds, used by the double-back exit in onKeyDown.
     */
    private long extTime;

    ImageView mGuideMainView;
    ImageView mGuideTopView;
    private View mGuideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hiding the action bar is best effort: any exception, such as a null support action bar,
        // is swallowed so the layout is still set.
        try {
            mActionBar = getSupportActionBar();
            mActionBar.hide();
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_home);
        myFragmentManager = new FragmentSwitcher(this);
        mApp = WeShopApplication.getApp();
        mMainView = this.findViewById(R.id.fragment);
        mMsgCount = (TextView) this.findViewById(R.id.txt_msg_count);

        // The tab bars must be looked up before the first switchFragment, because changeTab calls
        // setSelected on every entry.
        initTabBars();
        AppUtils.checkForUpdate(this, false);
        // The guide views must exist before switchFragment, since showGuide may make them visible
        // straight away.
        initGuideView();
        switchFragment(CHOOSE_GOODS);
        // Splash ads are skipped when the intent carried an ad that was handed to the handler
        // chain, and on recreation (non-null savedInstanceState) so a rotation does not show them
        // again.
        if (!JumpToSomeWhereIfNeeded() && savedInstanceState == null) {
            showSplashAds();
        }
        useMyOwnGesture = false;
        EventBus.getDefault().register(this);
    }

    private void initGuideView() {
        mGuideView = findViewById(R.id.guide);
        mGuideTopView = (ImageView) findViewById(R.id.guide_top_view);
        mGuideMainView = (ImageView) findViewById(R.id.guide_main_click_view);
        mGuideView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the overlay hides it and sets both guide bitmaps to null, dropping the
                // images it showed.
                v.setVisibility(View.GONE);
                mGuideTopView.setImageBitmap(null);
                mGuideMainView.setImageBitmap(null);
            }
        });
    }

    /**
     * A StatusMessage whose flag is true forces the goods tab; a null or false message is ignored.
     */
    public void onEventMainThread(final StatusMessage tick) {
        if (tick != null && tick.flag) {
            switchFragment(CHOOSE_GOODS);
        }
    }

    /**
     * The badge shows "99+" above 99 and the exact count from 1 to 99, for example 150 gives "99+"
     * and 7 gives "7". A count of zero or less hides it, as does any missing login, user info or
     * IM user.
     */
    public void showTopBarNum() {
        //消息中心
        if (mApp.isLogin() && mApp.getUserInfo() != null && mApp.getImUser() != null) {
            final int totalUnreadCount = ConversationDao.getInstance(mApp).getTotalUnreadCount();
            if (totalUnreadCount > 99) {
                mMsgCount.setVisibility(View.VISIBLE);
                mMsgCount.setText("99+");
            } else if (totalUnreadCount > 0 && totalUnreadCount < 100) {
                mMsgCount.setVisibility(View.VISIBLE);
                mMsgCount.setText("" + totalUnreadCount);
            } else {
                mMsgCount.setVisibility(View.GONE);
            }
        } else {
            mMsgCount.setVisibility(View.GONE);
        }
    }

    /**
     * Starts SplashAdsActivity only when the "show_splash_ads" preference is true (default true)
     * and splash ads exist, first adding one to a counter stored under each ad's img value. A
     * false flag is reset to true, so a skip lasts for one launch only.
     */
    public void showSplashAds() {
        final List<Ads> ads = BeiBeiAdsManager.getInstance().loadAds(AdsType.Splash);
        final boolean showSplashFlag = PreferenceUtils.getBoolean(this, "show_splash_ads", true);
        if (showSplashFlag && ads != null && !ads.isEmpty()) {
            for (int i = 0; i < ads.size(); i++) {
                int time = PreferenceUtils.getInt(this, ads.get(i).img, 0);
                PreferenceUtils.setInt(this, ads.get(i).img, time + 1);
            }
            startActivity(new Intent(this, SplashAdsActivity.class));
        }
        if (!showSplashFlag) {
            PreferenceUtils.setBoolean(this, "show_splash_ads", true);
        }
    }

    /**
     * Returns true only when an ad from the intent was passed to the handler chain; tab switches
     * and the "c2c_im" route still return false. A "tabIndex" extra is applied first, and an ad
     * parsed from the intent's data URI takes precedence over the "goto" bundle.
     */
    private boolean JumpToSomeWhereIfNeeded() {
        if (getIntent() != null && getIntent().hasExtra("tabIndex")) {
            switchFragment(getIntent().getIntExtra("tabIndex", MINE_SHOP));
        }
        AdsHandlerChain handlers = AdsHandlerChain.getHandlerChain();
        boolean hasHandleAds = false;
        if (getIntent() != null && getIntent().getData() != null
                && AppUtils.parseAdsFromUri(getIntent().getData()) != null) {
            final Ads ads = AppUtils.parseAdsFromUri(getIntent().getData());
            handlers.handleAds(ads, listener, this);
            hasHandleAds = true;
        } else if (getIntent() != null && getIntent().hasExtra("goto")) {
            Bundle bundle = getIntent().getBundleExtra("goto");
            // A push that opens the app through the splash carries its tab in this bundle.
            if (bundle.containsKey("tabIndex")) {
                switchFragment(bundle.getInt("tabIndex"));
            }
            // An ad in the bundle ends the routing early, so the "aactivity" entry below is not
            // checked.
            Ads ads = bundle.getParcelable("ads");
            if (ads != null) {
                handlers.handleAds(ads, listener, this);
                return true;
            }
            String activity = bundle.getString("aactivity");
            // For "c2c_im" the message tab is selected and a plain HomeActivity intent with no
            // extras is started with the left-slide animation.
            if (TextUtils.equals(activity, "c2c_im")) {
                // 消息中心这里需要返回到主页的消息中心
                final Intent homeIntent = new Intent(this, HomeActivity.class);
                switchFragment(MESSAGE);
                IntentUtils.startActivityAnimFromLeft(this, homeIntent);
            }
        }
        return hasHandleAds;
    }

    /**
     * Each of the three tab views gets this activity as its click listener, which onClick
     * dispatches by view id.
     */
    private void initTabBars() {
        mTabBars[MINE_SHOP] = (RelativeLayout) this.findViewById(R.id.tab_mine_shop);
        mTabBars[CHOOSE_GOODS] = (RelativeLayout) this.findViewById(R.id.tab_choose_goods);
        mTabBars[MESSAGE] = (RelativeLayout) this.findViewById(R.id.tab_message);
        for (int i = 0; i < TAB_COUNT; i++) {
            mTabBars[i].setOnClickListener(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because JumpToSomeWhereIfNeeded reads getIntent(); without it the
        // original launch intent would be routed again.
        setIntent(intent);
        JumpToSomeWhereIfNeeded();
    }

    public void switchFragment(int fragmentId) {
        switchFragment(fragmentId, null);
    }

    /**
     * mFragmentId is recorded before the switch, so it changes even for an unknown id, which shows
     * no fragment and leaves the tab selection as it was. Each known case shows or adds the
     * fragment tagged with its class name and caches it for top-bar forwarding. showGuide runs for
     * every id.
     */
    public void switchFragment(int fragmentId, Bundle args) {
        mFragmentId = fragmentId;
        myFragmentManager.getCurrentTag();
        switch (fragmentId) {
            case MINE_SHOP:
                String shopTag = MyShopActivityFragment.class.getName();
                myFragmentManager.showOrAddFragment(shopTag, args);
                if (mFragmentTabs[MINE_SHOP] == null) {
                    mFragmentTabs[MINE_SHOP] = (MyShopActivityFragment) myFragmentManager.findFragmentByTag(shopTag);
                }
                changeTab(MINE_SHOP);
                break;
            case CHOOSE_GOODS:
                String goodsTag = DistributionHomeFragment.class.getName();
                myFragmentManager.showOrAddFragment(goodsTag, args);
                if (mFragmentTabs[CHOOSE_GOODS] == null) {
                    mFragmentTabs[CHOOSE_GOODS] = (DistributionHomeFragment) myFragmentManager.findFragmentByTag(goodsTag);
                }
                changeTab(CHOOSE_GOODS);
                break;
            case MESSAGE:
                String messageTag = C2CMessageCenterFragment.class.getName();
                myFragmentManager.showOrAddFragment(messageTag, args);
                if (mFragmentTabs[MESSAGE] == null) {
                    mFragmentTabs[MESSAGE] = (C2CMessageCenterFragment) myFragmentManager.findFragmentByTag(messageTag);
                }
                changeTab(MESSAGE);
                break;
            default:
                break;
        }

        showGuide(fragmentId);
    }

    /**
     * Only the goods tab has a guide: while "first_install" reads false it shows the new-tips
     * image at the right centre with the main guide view hidden. The flag is then set true on each
     * goods-tab visit, so the guide appears once.
     */
    private void showGuide(int tab) {
        boolean loadCache = PreferenceUtils.getBoolean(this, "first_install");
        switch (tab) {
            case CHOOSE_GOODS:
                if (!loadCache) {
                    mGuideView.setVisibility(View.VISIBLE);
                    mGuideTopView.setVisibility(View.VISIBLE);
                    mGuideTopView.setImageResource(R.drawable.guide_new_tips);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mGuideTopView
                            .getLayoutParams();
                    // Gravity is changed on the view's existing FrameLayout params, and
                    // requestLayout makes the change take effect.
                    lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    mGuideTopView.requestLayout();
                    mGuideMainView.setVisibility(View.GONE);
                }
                PreferenceUtils.setBoolean(this, "first_install", true);
                break;
        }
    }

    /**
     * Exactly one tab bar ends up selected; an index outside 0 to 2 leaves all three deselected.
     */
    private void changeTab(int index) {
        for (int i = 0; i < TAB_COUNT; i++) {
            if (i == index) {
                mTabBars[i].setSelected(true);
            } else {
                mTabBars[i].setSelected(false);
            }
        }
    }

    /**
     * The share guide appears at most once, and only while the goods tab is current. Its flag is
     * set only when the guide is actually shown, so a share on another tab does not use it up.
     */
    public void onEventMainThread(final ShareEvent tick) {
        if (tick == null) {
            return;
        }
        if (mFragmentId == CHOOSE_GOODS) {
            if (!PreferenceUtils.getBoolean(this, "first_share")) {
                mGuideView.setVisibility(View.VISIBLE);
                mGuideTopView.setVisibility(View.VISIBLE);
                mGuideTopView.setImageResource(R.drawable.guide_share_tips);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mGuideTopView
                        .getLayoutParams();
                lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                mGuideTopView.requestLayout();
                mGuideMainView.setVisibility(View.GONE);
                PreferenceUtils.setBoolean(this, "first_share", true);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", mFragmentId);
        // Dropping the support library's saved fragment state stops fragments from being restored
        // automatically; onRestoreInstanceState re-shows the saved tab through switchFragment
        // instead.
        outState.remove("android:support:fragments");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mFragmentId = savedInstanceState.getInt("tab");
            // A saved message tab is restored as the shop tab.
            if (mFragmentId == MESSAGE) {
                mFragmentId = MINE_SHOP;
            }
            switchFragment(mFragmentId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_mine_shop:
                if (mFragmentId != MINE_SHOP) {
                    switchFragment(MINE_SHOP);
                }
                break;
            case R.id.tab_choose_goods:
                if (mFragmentId != CHOOSE_GOODS) {
                    switchFragment(CHOOSE_GOODS);
                }
                break;
            case R.id.tab_message:
                if (mFragmentId != MESSAGE) {
                    switchFragment(MESSAGE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // extTime starts at 0, so the first back press always shows the toast. For example, a
            // press 1500 ms after the toast finishes the activity, while one at 2500 ms shows the
            // toast again and restarts the window.
            if (System.currentTimeMillis() - extTime > 2000) {
                Toast.makeText(this, R.string.tip_exit_app, Toast.LENGTH_SHORT).show();
                extTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
            // Back is always consumed, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSimpleTopBarCreate(SimpleTopBar bar) {

    }

    @Override
    public void onTopBarSelected(View tab) {
        // Forwards the top-bar selection to the fragment cached for the current tab by
        // switchFragment.
        mFragmentTabs[mFragmentId].onTopBarSelected(tab);
    }

    /**
     * Only a version error gets a response (the upgrade dialog); the other outcomes of deep-link
     * ad handling do nothing here.
     */
    private OnHandleResultListener listener = new OnHandleResultListener() {

        @Override
        public void onVersionError() {
            AppUtils.showUpgradeDialog(HomeActivity.this);
        }

        @Override
        public void onUnknownTarget() {
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onLoginNeed() {
        }
    };

}
