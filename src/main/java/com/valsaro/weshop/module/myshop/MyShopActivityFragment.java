/*
 * Runs a seller's shop home screen. It shows the shop's avatar, name and description, today's and
 * total income, badges for after-sale and order work, and a banner of rotating ads, and each tap
 * opens a management screen or the photo flow for publishing a product. Data comes from network
 * requests started in onCreateView and onResume, and from EventBus events this fragment subscribes
 * to. Two handlers keep timed work going: one polls badges and message counts, the other turns the
 * banner. Both start in onCreateView and are stopped in onDestroy, which also unregisters from
 * EventBus.
 */
package com.valsaro.weshop.module.myshop;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.im.xmppsdk.db.ConversationDao;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.adapter.LoopAdsAdapter;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.base.ShareDialogAdapter.OnShareDialogListener;
import com.valsaro.weshop.event.AdsConfig;
import com.valsaro.weshop.event.RefreshMessageCountEvent;
import com.valsaro.weshop.event.RefreshShopInfoEvent;
import com.valsaro.weshop.event.RefreshUserInfoEvent;
import com.valsaro.weshop.model.NoticeCount;
import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandlerChain.OnHandleResultListener;
import com.valsaro.weshop.module.ads.BeiBeiAdsManager;
import com.valsaro.weshop.module.ads.BeiBeiAdsManager.AdsType;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.module.login.Badge;
import com.valsaro.weshop.module.login.GetBadgeRequest;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.module.login.UserInfoModel;
import com.valsaro.weshop.module.myincome.C2CSellerBalance;
import com.valsaro.weshop.module.myincome.C2CSellerMyBalanceActivity;
import com.valsaro.weshop.module.myincome.GetBalanceRequest;
import com.valsaro.weshop.module.myproducts.MyProductsActivity;
import com.valsaro.weshop.module.order.C2COrderManageActivity;
import com.valsaro.weshop.module.publish.C2CPicHandleActivity;
import com.valsaro.weshop.module.refund.C2CSellerRefundManagerActivity;
import com.valsaro.weshop.module.selectpic.SelectPicActivity;
import com.valsaro.weshop.module.setting.SettingActivity;
import com.valsaro.weshop.module.shopmanager.ShopManagerActivity;
import com.valsaro.weshop.module.shopmanager.ShopProfileModle;
import com.valsaro.weshop.module.webview.WebViewActivity;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.Consts;
import com.valsaro.weshop.utils.ImageSelectionManager;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.views.AdViewPager;
import com.valsaro.weshop.views.BadgeView;
import com.valsaro.weshop.views.CircleImageView;
import com.valsaro.weshop.views.SimpleTopBar;
import com.valsaro.weshop.views.SimpleTopBar.InitSimpleTopBar;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyShopActivityFragment extends BaseFragment implements View.OnClickListener, OnShareDialogListener,
        InitSimpleTopBar {

    /**
     * Sent as the "flag" extra to the picture screens; FLAG_PRODUCT is the value every launch here
     * uses.
     */
    public static final int FLAG_PICURE = 0;
    public static final int FLAG_PRODUCT = 1;
    /**
     * Sent as the "post_cata" extra on each publish launch.
     */
    public static final String FLAG_NEW = "new";

    private static final int MENU_MESSAGE = 2;
    private static final int MENU_SETTING = 3;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the camera and gallery
     * results apart by these two values.
     */
    public static final int REQUEST_CODE_CAMERA = 1001;
    public static final int REQUEST_CODE_GRALLERY = 1002;

    /**
     * Set true only when the show animation in showDialog has almost reached its end. While it is
     * false, a tap on the dialog background does nothing, so the closing animation cannot start
     * halfway through the opening one.
     */
    boolean showAll = false;

    Dialog mDialog;
    private CircleImageView mShopIconView;
    private SimpleTopBar mTopBar;
    private TextView mShopNameView;
    private TextView mShopDescView;
    private ImageView ivAftersale, ivOrdermanage;
    /**
     * Interval in milliseconds between posts of RefreshMessageCountEvent, here 5 seconds.
     */
    private final long timePeriod = 5 * 1000;
    private GetShopNoticeNumRequset mGetShopNoticeRequest;

    private LinearLayout mLLBalanceView;
    TextView mIncomeTodayView;
    TextView mIncomeTotalView;
    TextView mOrdersTodayView;

    AdViewPager mAdsViewPager;
    private CirclePageIndicator mIndicator;
    private FrameLayout mFlLoop;
    private LoopAdsAdapter mLoopAdsAdapter;

    BadgeView bdgAfterSale;
    BadgeView bdgOrdermanage;
    Dialog mChooseDialog;
    private int mFlag;

    private TextView mTvNum;

    /**
     * Drives two timed loops, each keyed by msg.what: 1 fetches badges every 120000 ms (2 minutes)
     * and 2 posts a message-count refresh every timePeriod. Each case posts its own next message,
     * so a loop runs until its messages are removed.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    getBadge();
                    // Schedules the next run only after this one has started; removing message 1
                    // therefore ends the loop.
                    handler.sendEmptyMessageDelayed(1, 120000);
                    break;
                case 2:// 定时刷新是否有新消息
                    EventBus.getDefault().post(new RefreshMessageCountEvent());
                    handler.sendEmptyMessageDelayed(2, timePeriod);
                    break;
            }
        }
    };

    /**
     * Fills the three income views when a balance request succeeds and passes failures to the host
     * activity's exception handling, which requires the host to be a BaseActivity.
     */
    private ApiRequestListener<C2CSellerBalance> mGetBalanceRequestListener = new ApiRequestListener<C2CSellerBalance>() {

        @Override
        public void onComplete() {
        }

        @Override
        public void onSuccess(C2CSellerBalance balance) {
            mIncomeTodayView.setText(balance.getDailyFeeString());
            mIncomeTotalView.setText(balance.getTotalFeeString());
            // Adding an empty string turns the int count into text; passing a bare int to setText
            // would be read as a resource id instead.
            mOrdersTodayView.setText(balance.mDailyOrderCount + "");
        }

        @Override
        public void onError(Exception e) {
            ((BaseActivity) getActivity()).handleException(e);
        }
    };
    private GetBalanceRequest mGetBalanceRequest;
    private GetBadgeRequest mGetBadgeRequest;

    private List<Ads> mLoopAds = new ArrayList<Ads>();

    /**
     * Runs the banner rotation timer. It is kept apart from handler so that clearing the ad
     * callbacks never touches the badge and message polling messages.
     */
    Handler mAdsChangeHandler = new Handler();

    /**
     * Moves the banner one page forward, then schedules itself again in 5000 ms. It removes any
     * pending copy first, so there is only ever one rotation waiting.
     */
    Runnable mAdsChangeRunnable = new Runnable() {
        @Override
        public void run() {
            int currentItem = mAdsViewPager.getCurrentItem();
            int nextItem = currentItem + 1;

            mAdsViewPager.setCurrentItem(nextItem);
            try {
                mAdsChangeHandler.removeCallbacks(mAdsChangeRunnable);
                mAdsChangeHandler.postDelayed(mAdsChangeRunnable, 5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Sums the counts into the two badges. For example, refundCount 2, complaintCount 1 and
     * returnCount 0 show "3" on the after-sale badge. A null result leaves both badges as they
     * were.
     */
    private ApiRequestListener mGetNoticeListener = new ApiRequestListener<NoticeCount>() {
        @Override
        public void onComplete() {

        }

        @Override
        public void onSuccess(NoticeCount notice) {
            if (notice != null) {
                writeNoticCount(bdgAfterSale, notice.refundCount + notice.complaintCount + notice.returnCount);
                writeNoticCount(bdgOrdermanage, notice.toPayCount + notice.toShipCount);
            }
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Result callbacks for ad handling: only a version error reacts, by showing the upgrade
     * dialog; the other outcomes are ignored.
     */
    private OnHandleResultListener listener = new OnHandleResultListener() {
        @Override
        public void onVersionError() {
            AppUtils.showUpgradeDialog(getActivity());
        }

        @Override
        public void onLoginNeed() {
        }

        @Override
        public void onUnknownTarget() {
        }

        @Override
        public void onSuccess() {
        }
    };

    /**
     * Reads the account banner ads from the ads manager. With none, it hides the banner container
     * and does not start rotation. Otherwise it refills mLoopAds in place rather than reassigning
     * it, because that list object is what the adapter was built with. It then updates the
     * indicator's dot count and restarts the 5-second rotation timer.
     */
    private void loadLoopAds() {
        List<Ads> ads = BeiBeiAdsManager.getInstance().loadAds(AdsType.AccountBanners);
        if (ads == null || ads.isEmpty()) {
            mFlLoop.setVisibility(View.GONE);
        } else {
            mFlLoop.setVisibility(View.VISIBLE);
            mLoopAds.clear();
            mLoopAds.addAll(ads);
            mIndicator.setCircleCount(ads.size());
            mLoopAdsAdapter.notifyDataSetChanged();

            mAdsChangeHandler.removeCallbacks(mAdsChangeRunnable);
            mAdsChangeHandler.postDelayed(mAdsChangeRunnable, 5000);
        }
    }

    /**
     * Refreshes balance, notice counts and user info on every resume, so numbers changed on
     * screens opened from here show up when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        getBalance();
        requestGetC2CNotice();
        UserInfoManager.getInstance().refreshAllInfo(getActivity());
    }

    /**
     * Gives a badge its shared look: white 12-size text on the badge drawable, with margins of 2
     * dp and 8 dp converted to pixels for this screen.
     */
    private void setBadgeView(BadgeView badge) {
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(12);
        badge.setBadgePosition(6);
        badge.setBackgroundResource(R.drawable.icon_market_badge_bg);
        badge.setBadgeMargin(AppUtils.dpToPx(getActivity(), 2), AppUtils.dpToPx(getActivity(), 8));
    }

    /**
     * Shows a count on a badge, capped for display. For example, 42 shows "42", 150 shows "99+",
     * and 0 or any negative value hides the badge.
     */
    final void writeNoticCount(BadgeView badge, int count) {
        if (count > 0) {
            if (count > 99) {
                badge.setText("99+");
            } else {
                badge.setText(String.valueOf(count));
            }
            badge.show();
        } else {
            badge.hide();
        }
    }

    /**
     * Builds the share content from the current shop info (its id in the target link and its
     * avatar as the image), then hands it to shareToPlatform with 0 as the default resource.
     */
    @Override
    public void onShareDialogClick(int type) {
        super.onShareDialogClick(type);
        String shareTitle = "示例商城--店铺";
        String targetUrl = "http://m.shop.example/store/app_index.html?id="
                + UserInfoManager.getInstance().getShopInfo().mShipId;
        String imageUrl = UserInfoManager.getInstance().getShopInfo().mAvatar;
        String wxContent = "这是一个好店铺~";
        String shareContent = "来买来买快点~";

        int defaultRes = 0;
        shareToPlatform(type, shareTitle, targetUrl, imageUrl, wxContent, shareContent, defaultRes);
    }

    /**
     * Asks for notice counts only when logged in with user info present. An earlier request still
     * held is finished and dropped first, so only the newest response fills the badges.
     */
    public void requestGetC2CNotice() {
        if (mApp.isLogin() && WeShopApplication.getApp().getUserInfo() != null) {
            if (mGetShopNoticeRequest != null) {
                mGetShopNoticeRequest.finish();
                mGetShopNoticeRequest = null;
            }
            mGetShopNoticeRequest = new GetShopNoticeNumRequset().setUid(WeShopApplication.getApp().getUserInfo().mUId);
            mGetShopNoticeRequest.setRequestListener(mGetNoticeListener);
            addRequestToQueue(mGetShopNoticeRequest);
        }
    }

    /**
     * Inflates the layout, binds views and fills shop info, then fetches badges at once and starts
     * both polling loops.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.my_shop_main, container, false);
        initView();
        refreshView();

        getBadge();
        // Pending messages are removed before the loops are scheduled. If the view is created
        // again for the same fragment, this keeps each loop from running twice.
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
        handler.sendEmptyMessageDelayed(1, 120000);
        handler.sendEmptyMessageDelayed(2, timePeriod);
        // The isRegistered guard stops a second registration when the view is recreated, since
        // registration only ends in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        loadLoopAds();

        return mFragmentView;
    }

    /**
     * Finds the views, wires clicks to onClick, makes the top bar background fully transparent,
     * and sets up the banner pager, its adapter and its indicator.
     */
    private void initView() {
        mTopBar = (SimpleTopBar) findViewById(R.id.topbar);
        mTopBar.getBackground().setAlpha(0);
        onSimpleTopBarCreate(mTopBar);

        findViewById(R.id.tv_product_manager).setOnClickListener(this);
        findViewById(R.id.income_manager).setOnClickListener(this);
        findViewById(R.id.tv_addproduct).setOnClickListener(this);
        findViewById(R.id.order_manager).setOnClickListener(this);
        findViewById(R.id.aftersale_manager).setOnClickListener(this);
        findViewById(R.id.tv_publish).setOnClickListener(this);
        findViewById(R.id.tv_my_shop).setOnClickListener(this);
        ivAftersale = (ImageView) findViewById(R.id.v_aftersale);
        ivOrdermanage = (ImageView) findViewById(R.id.v_ordermanage);
        initBadge();

        mShopIconView = (CircleImageView) findViewById(R.id.iv_shop_icon);
        mShopIconView.setOnClickListener(this);

        mShopNameView = (TextView) findViewById(R.id.tv_shop_name);
        mShopDescView = (TextView) findViewById(R.id.tv_shop_desc);
        mIncomeTodayView = (TextView) findViewById(R.id.daily_income);
        mIncomeTotalView = (TextView) findViewById(R.id.total_income);
        mOrdersTodayView = (TextView) findViewById(R.id.daily_order);
        mLLBalanceView = (LinearLayout) findViewById(R.id.ll_income_info);
        mLLBalanceView.setOnClickListener(this);


        mFlLoop = (FrameLayout) findViewById(R.id.fl_loop_ads);
        mAdsViewPager = (AdViewPager) findViewById(R.id.shop_ads_vp_loop);
        mIndicator = (CirclePageIndicator) findViewById(R.id.shop_ads_circle_indicator);

        // Keeps the banner at a 640:200 width-to-height ratio with integer division. For example,
        // a 1080 px wide screen gives 1080 * 200 / 640 = 337 px.
        int pagerHeight = AppUtils.getScreenWidth(mApp) * 200 / 640;
        FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                pagerHeight);
        mAdsViewPager.setLayoutParams(pagerParams);
        mLoopAdsAdapter = new LoopAdsAdapter(getActivity(), mLoopAds, true);
        mAdsViewPager.setAdapter(mLoopAdsAdapter);

        mIndicator.setViewPager(mAdsViewPager);
        float density = 3.5f;
        // The indicator dot radius is 3.5 dp, turned into pixels for this device.
        mIndicator.setRadius(AppUtils.dpToPx(getActivity(), density));
        mIndicator.setFillColor(getResources().getColor(R.color.anothercolor));
        mIndicator.setPageColor(getResources().getColor(R.color.page_indicator_bg));

        mIndicator.setStrokeWidth(0);
        // The listener is set on the indicator because the indicator is bound to the pager. When a
        // page is selected by hand or by the timer, the 5-second countdown starts over, so a swipe
        // is never followed at once by an automatic move.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mAdsChangeHandler.removeCallbacks(mAdsChangeRunnable);
                mAdsChangeHandler.postDelayed(mAdsChangeRunnable, 5000);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
    }

    /**
     * Reloads the banner only when an enabled config arrives for the AccountBanners type; other ad
     * types are ignored here.
     */
    public void onEventMainThread(AdsConfig config) {
        if (config.enabled) {
            switch (config.adsType) {
                case AccountBanners:
                    loadLoopAds();
                    break;
            }
        }
    }

    /**
     * Badges attach to the two icon views, so initView must bind ivAftersale and ivOrdermanage
     * first.
     */
    private void initBadge() {
        bdgAfterSale = new BadgeView(getActivity(), ivAftersale);
        bdgOrdermanage = new BadgeView(getActivity(), ivOrdermanage);
        setBadgeView(bdgAfterSale);
        setBadgeView(bdgOrdermanage);
    }

    /**
     * Returns early if either the shop info or the user info is missing, leaving the views as the
     * layout or an earlier refresh left them.
     */
    private void refreshView() {
        ShopProfileModle model = UserInfoManager.getInstance().getShopInfo();
        UserInfoModel userModel = UserInfoManager.getInstance().getUserInfo();
        if (model == null || userModel == null) {
            return;
        }

        ImageLoader.getInstance().displayImage(model.mAvatar, mShopIconView);
        mShopNameView.setText(model.mShopName);
        mShopDescView.setText(model.mShopDesc);
    }


    /**
     * Clears the bar, makes its background fully transparent and hides its divider. It adds one
     * right-side menu item whose id is MENU_SETTING, and onTopBarSelected matches taps against
     * that id.
     */
    @Override
    public void onSimpleTopBarCreate(SimpleTopBar bar) {
        bar.clear();
        bar.setBottomDivierVisible(false);
        bar.setMiddleTuanLayoutVisible(false);
        bar.setMiddleTextViewVisible(true);
        bar.setBackground("#00000000");

        View mTips = LayoutInflater.from(getActivity()).inflate(
                R.layout.top_bar_private, null);
        mTvNum = (TextView) mTips.findViewById(R.id.tv_num);

        bar.addRightMenu(MENU_SETTING, R.drawable.icon_shop_manage, 0, R.drawable.icon_msg);
        bar.setTitleColorResource(R.color.text_color_title);

    }

    /**
     * The tapped view's id is compared with the menu ids given to addRightMenu; only MENU_SETTING
     * opens a screen, the settings activity.
     */
    @Override
    public void onTopBarSelected(View bar) {
        int id = bar.getId();
        Intent intent = new Intent();
        switch (id) {
            case MENU_SETTING:
                intent.setClass(getActivity(), SettingActivity.class);
                IntentUtils.startActivityAnimFromLeft(this, intent);
                break;
        }
    }

    /**
     * Sends each click to its screen by view id. Most cases log an analytics event and then open
     * the screen with the left-slide animation.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_shop_icon:
                MobclickAgent.onEvent(WeShopApplication.getApp(), "kMainclicks", "店铺管理");
                intent = new Intent(getActivity(), ShopManagerActivity.class);
                IntentUtils.startActivityAnimFromLeft(this, intent);
                break;

            case R.id.aftersale_manager:
                MobclickAgent.onEvent(WeShopApplication.getApp(), "kMainclicks", "售后管理");
                intent = new Intent(getActivity(), C2CSellerRefundManagerActivity.class);
                IntentUtils.startActivityAnimFromLeft(this, intent);
                break;

            case R.id.order_manager:
                MobclickAgent.onEvent(WeShopApplication.getApp(), "kMainclicks", "我的订单");
                intent = new Intent(getActivity(), C2COrderManageActivity.class);
                IntentUtils.startActivityAnimFromLeft(this, intent);
                break;

            case R.id.tv_product_manager:
                MobclickAgent.onEvent(WeShopApplication.getApp(), "kMainclicks", "我的商品");
                intent = new Intent(getActivity(), MyProductsActivity.class);
                IntentUtils.startActivityAnimFromLeft(this, intent);
                break;

            // Both the income row and the income entry open the balance screen.
            case R.id.ll_income_info:
            case R.id.income_manager:
                MobclickAgent.onEvent(WeShopApplication.getApp(), "kMainclicks", "我的收人");
                intent = new Intent(getActivity(), C2CSellerMyBalanceActivity.class);
                IntentUtils.startActivityAnimFromLeft(this, intent);
                break;

            // Opens the shop's page in the web view with sharing turned on, but only when shop
            // info is loaded, since the URL needs the shop id.
            case R.id.tv_my_shop:
                if (UserInfoManager.getInstance().getShopInfo() != null) {
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title", "我的店铺");
                    intent.putExtra("display_share", true);
                    intent.putExtra("url", "http://m.shop.example/store/app_index_v1.html?id="
                            + UserInfoManager.getInstance().getShopInfo().mShipId);
                    IntentUtils.startActivityAnimFromLeft(this, intent);
                }

                break;

            // The two make_add ids belong to views inside the dialog built by showDialog, which
            // sets this fragment as their click listener.
            case R.id.make_add_product:
                MobclickAgent.onEvent(WeShopApplication.getApp(), "kGoodsaddclicks", "1");
                break;
            case R.id.tv_publish:
                // Clears the shared image selection before the picker opens, so pictures chosen
                // for an earlier post do not carry over.
                ImageSelectionManager.getInstance().clear();
                Intent picIntent = new Intent(getActivity(), SelectPicActivity.class);
                picIntent.putExtra("bitmapType", 1);
                picIntent.putExtra("flag", FLAG_PRODUCT);
                picIntent.putExtra("post_cata", FLAG_NEW);
                startActivity(picIntent);
                break;
            case R.id.make_add_pic:
                MobclickAgent.onEvent(WeShopApplication.getApp(), "kGoodsaddclicks", "2");
                Intent homeIntent = new Intent(getActivity(), HomeActivity.class);
                homeIntent.putExtra("tabIndex", HomeActivity.CHOOSE_GOODS);
                IntentUtils.startActivityAnimFromLeft(this, homeIntent);
                // mDialog is not null on this path, because this id only exists inside the dialog
                // that showDialog creates.
                mDialog.dismiss();
                break;
        }
    }

    /**
     * Shows a camera, gallery or cancel choice in a dialog pinned to the bottom of the screen. Its
     * width is set from the default display so it spans the screen.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showChooseDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dlg_image_source, null);
        TextView tv_camera = (TextView) view.findViewById(R.id.tv_camera);
        TextView tv_gallery = (TextView) view.findViewById(R.id.tv_gallery);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        tv_camera.setOnClickListener(chooseListener);
        tv_gallery.setOnClickListener(chooseListener);
        tv_cancel.setOnClickListener(chooseListener);

        mChooseDialog = new Dialog(getActivity(), R.style.dialog_theme);
        mChooseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mChooseDialog.setContentView(view);
        // show() comes before the window changes below, so the gravity and width are applied to
        // the dialog's created window.
        mChooseDialog.show();

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        mChooseDialog.getWindow().setGravity(Gravity.BOTTOM);
        int width = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            width = wm.getDefaultDisplay().getWidth();
        } else {
            Point outSize = new Point();
            wm.getDefaultDisplay().getSize(outSize);
            width = outSize.x;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(mChooseDialog.getWindow().getAttributes());
        params.width = width;
        mChooseDialog.getWindow().setAttributes(params);
    }

    /**
     * Marks the app as choosing a photo before acting on any of the three choices, cancel
     * included, then dismisses the dialog.
     */
    private View.OnClickListener chooseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mApp.setChoosingPhoto(true);
            switch (v.getId()) {
            case R.id.tv_cancel:
                mChooseDialog.dismiss();
                break;
            case R.id.tv_camera:
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The photo file name is the current time in milliseconds with ".jpg" added,
                // placed in Consts.PIC_DIR. The name is kept on the application object so later
                // code can find the file the camera wrote.
                WeShopApplication.getApp().photoName = String.valueOf(System.currentTimeMillis());
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Consts.PIC_DIR, WeShopApplication
                        .getApp().photoName + ".jpg")));
                startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
                mChooseDialog.dismiss();
                break;
            case R.id.tv_gallery:
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
                galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(galleryIntent, REQUEST_CODE_GRALLERY);
                mChooseDialog.dismiss();
                break;


        }
        }
    };

    /**
     * Only RESULT_OK results go on to the picture-handling screen; a cancelled capture or pick
     * does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity ctx = getActivity();

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    // The camera case sends no path, only bitmapType 1. The captured file is the
                    // one named by the application's photoName.
                    Intent intent = new Intent(getActivity(), C2CPicHandleActivity.class);
                    intent.putExtra("bitmapType", 1);
                    intent.putExtra("flag", FLAG_PRODUCT);
                    intent.putExtra("post_cata", FLAG_NEW);
                    startActivity(intent);
                    break;
                case REQUEST_CODE_GRALLERY:
                    intent = new Intent(getActivity(), C2CPicHandleActivity.class);
                    // The picked content URI string is sent both as the path and as the URL, with
                    // bitmapType 0 marking a gallery image.
                    intent.putExtra("bitmapPath", data.getData().toString());
                    intent.putExtra("bitmapUrl", data.getData().toString());
                    intent.putExtra("bitmapType", 0);
                    intent.putExtra("flag", FLAG_PRODUCT);
                    intent.putExtra("post_cata", FLAG_NEW);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Starts a balance request only when logged in and when no earlier one is still running (none
     * yet, or the last one finished). This keeps repeated resumes from stacking requests.
     */
    private void getBalance() {
        if (WeShopApplication.getApp().isLogin() && (mGetBalanceRequest == null || mGetBalanceRequest.isFinished)) {
            mGetBalanceRequest = new GetBalanceRequest();
            mGetBalanceRequest.setRequestListener(mGetBalanceRequestListener);
            addRequestToQueue(mGetBalanceRequest);
        }
    }

    /**
     * 发布选项弹框，显示时选项向下移入，点击空白处移出后关闭。
     */
    private void showDialog() {
        // The dialog and its listeners are built only the first time. Later calls reuse it and
        // just show it again if it is not already showing.
        if (mDialog == null) {
            mDialog = new Dialog(getActivity(), R.style.dialog_theme);
            mDialog.setOwnerActivity(getActivity());
            Window localWindow = mDialog.getWindow();
            localWindow.getDecorView().setPadding(0, 0, 0, 0);
            android.view.WindowManager.LayoutParams layoutParams = localWindow.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            localWindow.setAttributes(layoutParams);

            View localView = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_fabu_dlg, null);
            mDialog.setContentView(localView);
            final LinearLayout llFabuPic = (LinearLayout) localView.findViewById(R.id.make_add_pic);
            final LinearLayout llFabuProduct = (LinearLayout) localView.findViewById(R.id.make_add_product);
            LinearLayout llFabuExtra = (LinearLayout) localView.findViewById(R.id.make_add_view);

            localView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showAll) {
                        // The closing animation runs from the opened offset back to 0. For
                        // example, on a 1920 px high screen at density 3, the offset is 960 + 165
                        // = 1125 px.
                        int to = AppUtils.getScreenHeight(getActivity()) / 2 + AppUtils.dpToPx(getActivity(), 55);
                        final int i = to;
                        ValueAnimator va = ValueAnimator.ofFloat(to, 0);
                        va.setDuration(300);
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float yFabu = (float) (animation.getAnimatedValue());
                                ViewHelper.setTranslationY(llFabuPic, yFabu);
                                ViewHelper.setTranslationY(llFabuProduct, yFabu);
                                if (yFabu + 20 > i) {
                                    mDialog.dismiss();
                                }
                            }
                        });
                        va.start();
                    }
                }
            });
            // Dismissal resets showAll and moves both option rows back to offset 0, so each show
            // starts from the same state.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showAll = false;
                    ViewHelper.setTranslationY(llFabuPic, 0);
                    ViewHelper.setTranslationY(llFabuProduct, 0);
                }
            });
            // When the dialog appears, both option rows slide down from 0 to half the screen
            // height plus 55 dp over 300 ms, after a 50 ms delay.
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    showAll = false;
                    int to = AppUtils.getScreenHeight(getActivity()) / 2 + AppUtils.dpToPx(getActivity(), 55);
                    final int i = to;
                    ValueAnimator va = ValueAnimator.ofFloat(0, to);
                    va.setDuration(300);
                    va.setStartDelay(50);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float yFabu = (float) (animation.getAnimatedValue());
                            ViewHelper.setTranslationY(llFabuPic, yFabu);
                            ViewHelper.setTranslationY(llFabuProduct, yFabu);
                            // showAll turns true once the value is within 10 px of the target,
                            // which lets a tap on the background close the dialog.
                            if (yFabu + 10 > i) {
                                showAll = true;
                            }
                        }
                    });
                    va.start();
                }
            });
            llFabuProduct.setOnClickListener(this);
            llFabuPic.setOnClickListener(this);
        }

        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }


    /**
     * Reached when the badge listener posts a new Badge on EventBus. It asks the host to redraw
     * its top-bar count, so the host must be a HomeActivity.
     */
    public void onEventMainThread(Badge event) {
        if (null != event) {
            ((HomeActivity) getActivity()).showTopBarNum();
        }
    }

    /**
     * Receives the event that message 2 posts every timePeriod and redraws the host top-bar count
     * in the same way.
     */
    public void onEventMainThread(RefreshMessageCountEvent event) {
        if (null != event) {
            ((HomeActivity) getActivity()).showTopBarNum();
        }
    }

    /**
     * Sums the notice, chat and system counts from the stored badge, plus unread conversations
     * from the local store; the sum is 0 when logged out or when no badge is stored. For example,
     * 3 + 0 + 1 + 5 shows "9" and 120 shows "99+".
     */
    private void showTopBarNum() {
        int num = 0;
        if (mApp.isLogin() && mApp.getUserInfo() != null && mApp.getBadge() != null) {
            num = mApp.getBadge().mNoticeCount + mApp.getBadge().mImMessageCount + mApp.getBadge().mSystemMessageCount
                    + ConversationDao.getInstance(mApp).getTotalUnreadCount();
        }
        if (num > 99) {
            mTvNum.setVisibility(View.VISIBLE);
            mTvNum.setText("99+");
        } else if (num > 0 && num < 100) {
            mTvNum.setVisibility(View.VISIBLE);
            mTvNum.setText(num + "");
        } else {
            mTvNum.setVisibility(View.GONE);
        }
    }

    /**
     * Skips the fetch while an earlier badge request is still running. The request goes onto the
     * application's request queue directly instead of through addRequestToQueue.
     */
    public void getBadge() {
        if (mGetBadgeRequest == null || mGetBadgeRequest.isFinished) {
            mGetBadgeRequest = new GetBadgeRequest();
            mGetBadgeRequest.setRequestListener(mGetBadgeRequestListener);
            WeShopApplication.getApp().getRequestQueue().add(mGetBadgeRequest);
        }
    }

    /**
     * On success the badge is stored on the application and then posted on EventBus. Storing it
     * first means subscribers, this fragment included, read the new values when they react. Errors
     * are ignored, and the next poll tries again.
     */
    private ApiRequestListener<Badge> mGetBadgeRequestListener = new ApiRequestListener<Badge>() {

        @Override
        public void onComplete() {
        }

        @Override
        public void onSuccess(Badge result) {
            WeShopApplication.getApp().setBadge(result);
            EventBus.getDefault().post(result);
        }

        @Override
        public void onError(Exception e) {

        }
    };

    /**
     * Stops everything started in onCreateView: event delivery, the banner timer and both polling
     * loops. Without this, the handlers would keep posting to a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mAdsChangeHandler.removeCallbacks(mAdsChangeRunnable);
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    /**
     * Shop and user info updates posted elsewhere redraw the avatar, name and description.
     */
    public void onEventMainThread(RefreshUserInfoEvent event) {
        refreshView();
    }

    public void onEventMainThread(RefreshShopInfoEvent event) {
        refreshView();
    }

}
