/*
 * Drives the seller's shop home screen. It shows the shop profile, today's income, total income
 * and today's order count, and a top bar with a message counter and a settings entry. On creation
 * a Handler starts two self-rescheduling loops: a badge request every two minutes and an IM
 * refresh event every five seconds. EventBus delivers Badge, IM, user and shop refresh events back
 * here, which redraw the counter or the profile. A publish dialog slides its options in; one
 * option opens a camera/gallery chooser whose results go to the picture-handling screen. onCreate
 * builds views before filling them, and onDestroy stops both loops and unregisters from EventBus.
 */
package com.valsaro.weshop.module.myshop;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.animator.core.AnimationUpdateListener;
import com.animator.core.FloatAnimator;
import com.animator.view.ViewOffsets;
import com.valsaro.im.xmppsdk.ChatSessionManager;
import com.valsaro.im.xmppsdk.MessageDbHelper;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.event.ImMessageRefreshEvent;
import com.valsaro.weshop.event.ShopRefreshEvent;
import com.valsaro.weshop.event.UserRefreshEvent;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandlerChain;
import com.valsaro.weshop.module.distribution.DistributionActivity;
import com.valsaro.weshop.module.im.C2CMessageCenterActivity;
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
import com.valsaro.weshop.module.setting.SettingActivity;
import com.valsaro.weshop.module.shopmanager.ShopManagerActivity;
import com.valsaro.weshop.module.shopmanager.ShopProfileModle;
import com.valsaro.weshop.module.webview.WebViewActivity;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.Consts;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.views.CircleImageView;
import com.valsaro.weshop.views.SimpleTopBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import de.greenrobot.event.EventBus;

public class MyShopActivity extends BaseActivity implements View.OnClickListener, SimpleTopBar.InitSimpleTopBar {
    private CircleImageView mShopIconView;

    private TextView mShopNameView;

    private TextView mShopDescView;

    /**
     * Filled only by mGetBalanceRequestListener.onSuccess; until a balance arrives they keep
     * whatever the layout defines.
     */
    TextView mIncomeTodayView;

    TextView mIncomeTotalView;

    TextView mOrdersTodayView;

    private GetBalanceRequest mGetBalanceRequest;

    private TextView mTvNum;
    /**
     * These ids are given to the top bar menus and read back from the clicked view's id in
     * onTopBarSelected, so they must stay distinct.
     */
    private static final int MENU_MESSAGE = 2;
    private static final int MENU_SETTING = 3;

    Dialog mDialog;

    Dialog mChooseDialog;
    /**
     * Becomes true only when the publish dialog's slide-in animation reaches its end; the
     * content-tap handler ignores taps until then.
     */
    boolean showAll = false;
 
    // 发布类型
    public static final int FLAG_PICURE = 0;
    public static final int FLAG_PRODUCT = 1;
    private int mFlag;

    private SimpleTopBar mTopBar;

    /**
     * Base interval for both Handler loops: 5000 ms for the IM refresh and 5000 × 24 = 120000 ms,
     * two minutes, for the badge request.
     */
    private final long timePeriod = 5 * 1000;// 接口轮询间隔 = 5秒=5*1000ms

    private GetBadgeRequest mGetBadgeRequest;
    
    //拍照
    public static final int REQUEST_CODE_CAMERA = 1001;
    //相册
    public static final int REQUEST_CODE_GRALLERY = 1002;

    /**
     * Each case reposts its own message id after doing its work, so one initial post keeps a loop
     * running until onDestroy removes the pending messages.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    getBadge();
                    handler.sendEmptyMessageDelayed(1, timePeriod * 24);// 两分种查询一次
                    break;
                case 2:// 通知刷新未读消息数
                    EventBus.getDefault().post(new ImMessageRefreshEvent());
                    handler.sendEmptyMessageDelayed(2, timePeriod);    // 5秒轮询一次
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Runs on every return to the screen, so the business figures and user info are re-requested
     * after any child screen closes; getBalance skips sending while a previous request is still in
     * flight.
     */
    @Override
	protected void onResume() {
		super.onResume();
		getBalance();//刷新经营数据
    	UserInfoManager.getInstance().refreshAllInfo(this);//更新用户信息

	}

	/**
	 * initView must run before refreshView and getBadge's later callbacks, since those write to
	 * views it looks up.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshop_main);
       
        initView();
        refreshView();// 刷新更新界面
        if(!JumpToSomeWhereIfNeeded()){
        	if(savedInstanceState == null){
        	}
        }
        getBadge();
        // Clearing ids 1 and 2 before posting keeps a single copy of each loop, so the schedule
        // never doubles up.
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
        handler.sendEmptyMessageDelayed(1, timePeriod * 24);// 两分种查询一次
        handler.sendEmptyMessageDelayed(2, timePeriod);     // 5秒查询一次
        // Registration is last, so Badge and refresh events are only received once the views and
        // top bar counter exist.
        EventBus.getDefault().register(this);	
    }
    
  /**
   * Deep links can reach an existing instance; storing the new intent first makes
   * JumpToSomeWhereIfNeeded read its data and extras rather than the intent that created the
   * activity.
   */
  @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		UserInfoManager.getInstance().refreshAllInfo(this);
		JumpToSomeWhereIfNeeded();
	}
  
    /**
     * Receives the outcome of AdsHandlerChain.handleAds; only the version-error outcome does
     * anything, passing this activity to AppUtils.handleVersionError.
     */
    private AdsHandlerChain.OnHandleResultListener listener = new AdsHandlerChain.OnHandleResultListener() {
		@Override
		public void onSuccess() {
		}
		@Override
		public void onUnknownTarget() {
		}
		@Override
		public void onVersionError() {
	    	AppUtils.handleVersionError(MyShopActivity.this);	    	
		}
		@Override
		public void onLoginNeed() {
		}
	};
    
	/**
	 * Returns true once an Ads target has been handed to the chain, false when the intent carries
	 * none.
	 */
	private boolean JumpToSomeWhereIfNeeded(){
    	AdsHandlerChain chain = AdsHandlerChain.getHandlerChain();
    	// A data Uri wins over extras: when AppUtils.getAdsFromUri yields an Ads from it, the
    	// "goto" extra is never read.
    	if(getIntent() != null && getIntent().getData() != null && AppUtils.getAdsFromUri(getIntent().getData()) != null){
    		chain.handleAds(AppUtils.getAdsFromUri(getIntent().getData()), listener, this);
    		return true;
    	}
    	// Second source: a Bundle under "goto" holding a Parcelable under "ads"; a missing ads
    	// entry falls through to false.
    	if(getIntent() != null && getIntent().hasExtra("goto")){ 
    		Bundle goToBundle = getIntent().getBundleExtra("goto");
        	Ads ads = (Ads) goToBundle.getParcelable("ads");
    		if(ads!=null){
    			chain.handleAds(ads, listener,this);
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * 初始化视图
     */
    private void initView() {
        useMyOwnGesture = false;// 不需要手势操作，注销掉
        mTopBar = (SimpleTopBar) findViewById(R.id.share_top_bar);
        // Starts the top bar fully transparent so the header layout behind it shows through.
        mTopBar.getBackground().setAlpha(0);
        onSimpleTopBarCreate(mTopBar);

        findViewById(R.id.btn_my_products).setOnClickListener(this);
        findViewById(R.id.btn_my_orders).setOnClickListener(this);
        findViewById(R.id.btn_my_income).setOnClickListener(this);
        findViewById(R.id.btn_my_market).setOnClickListener(this);
        findViewById(R.id.btn_my_after_sale).setOnClickListener(this);
        findViewById(R.id.btn_my_shop_manage).setOnClickListener(this);
        findViewById(R.id.btn_my_add_product).setOnClickListener(this);

        mShopIconView = (CircleImageView) findViewById(R.id.iv_my_shop_icon);
        mShopIconView.setOnClickListener(this);
        mShopNameView = (TextView) findViewById(R.id.tv_my_shop_name);
        mShopDescView = (TextView) findViewById(R.id.tv_my_shop_desc);

        mIncomeTodayView = (TextView) findViewById(R.id.tv_my_income_today);
        mIncomeTotalView = (TextView) findViewById(R.id.tv_my_income_total);
        mOrdersTodayView = (TextView) findViewById(R.id.tv_my_orders_today);
    }

    /**
     * Fills the header from UserInfoManager's cached shop profile; it also runs when user or shop
     * refresh events arrive.
     */
    private void refreshView() {
        ShopProfileModle shop = UserInfoManager.getInstance().getShopInfo();
        UserInfoModel user = UserInfoManager.getInstance().getUserInfo();
        // Both shop and user must be cached; if either is missing the header keeps its previous
        // contents.
        if (shop == null || user == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(shop.mAvatar, mShopIconView);
        mShopNameView.setText(shop.mShopName);
        mShopDescView.setText(shop.mShopDesc);
    }

    /**
     * Rebuilds the bar from scratch: a left message menu built from a custom layout whose tv_num
     * view becomes the counter that showTopBarNum updates, and a right settings icon.
     */
    @Override
    public void onSimpleTopBarCreate(SimpleTopBar baseTopBar) {
        baseTopBar.clear();
        baseTopBar.setBottomDivierVisible(false);
        baseTopBar.setMiddleTuanLayoutVisible(false);
        baseTopBar.setMiddleTextViewVisible(true);
        baseTopBar.setBackground("#00000000");
        
        // mTvNum must be captured here because showTopBarNum writes to it on every Badge or IM
        // event.
        View messageView = LayoutInflater.from(this).inflate(R.layout.my_shop_message, null);
        mTvNum = (TextView) messageView.findViewById(R.id.tv_num);
        baseTopBar.addLeftMenu(MENU_MESSAGE, messageView, R.drawable.sel_home_btn_bg);
        baseTopBar.addRightMenu(MENU_SETTING, R.drawable.ic_my_setting, 0, R.drawable.sel_home_btn_bg);
        baseTopBar.setTitleColorResource(R.color.white);
    }

    /**
     * The parameter is the clicked menu view; its id matches the MENU_ constant passed when the
     * menu was added.
     */
    @Override
    public void onTopBarSelected(View position) {
        int id = position.getId();
        Intent intent = new Intent();
        switch (id) {
            case MENU_SETTING:// 点击进入设置界面
                intent.setClass(this, SettingActivity.class);
                IntentUtils.startActivityAnimFromLeft(this, intent);
                break;
            case MENU_MESSAGE:// 点击进入消息中心
                intent.setClass(this, C2CMessageCenterActivity.class);
                IntentUtils.startActivityAnimFromLeft(this, intent);
                break;
            default:
                break;
        }
    }

    /**
     * Serves both the screen's buttons and the two option rows in the publish dialog, which
     * showDialog wires to this activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_my_shop_icon: {
                ShopProfileModle shop = UserInfoManager.getInstance().getShopInfo();
                if (shop != null) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("title", "我的店铺");
                    intent.putExtra("display_share", false);
                    // The shop id is appended as the id query parameter of the store page loaded
                    // in the web view.
                    intent.putExtra("url", "http://m.shop.example/store/app_index.html?id=" + shop.mShipId);
                    IntentUtils.startActivityAnimFromLeft(this, intent);
                }
                break;
            }
            // Opens the publish dialog; its option rows come back into this method as
            // ll_fabu_product and ll_fabu_picture.
            case R.id.btn_my_add_product:// 点击加号弹出对话框
            	showDialog();
                break;
            case R.id.btn_my_orders:
                MobclickAgent.onEvent(WeShopApplication.getApp(), "kMainclicks", "我的订单");
                IntentUtils.startActivityAnimFromLeft(this, new Intent(this, C2COrderManageActivity.class));
                break;
            case R.id.btn_my_products:
                MobclickAgent.onEvent(WeShopApplication.getApp(), "kMainclicks", "我的商品");
                IntentUtils.startActivityAnimFromLeft(this, new Intent(this, MyProductsActivity.class));
                break;
            case R.id.btn_my_income:
                MobclickAgent.onEvent(WeShopApplication.getApp(), "kMainclicks", "我的收人");
                IntentUtils.startActivityAnimFromLeft(this, new Intent(this, C2CSellerMyBalanceActivity.class));
                break;
            case R.id.btn_my_after_sale:
                MobclickAgent.onEvent(WeShopApplication.getApp(), "kMainclicks", "售后管理");
                IntentUtils.startActivityAnimFromLeft(this, new Intent(this, C2CSellerRefundManagerActivity.class));
                break;
            case R.id.btn_my_shop_manage:
                MobclickAgent.onEvent(WeShopApplication.getApp(), "kMainclicks", "店铺管理");
                IntentUtils.startActivityAnimFromLeft(this, new Intent(this, ShopManagerActivity.class));


                break;
            case R.id.btn_my_market: // 分销市场
                MobclickAgent.onEvent(WeShopApplication.getApp(), "kMainclicks", "分销市场");
                IntentUtils.startActivityAnimFromLeft(this, new Intent(this, DistributionActivity.class));
                break;
            // Publishing a product first opens the camera/gallery chooser, then closes the publish
            // dialog beneath it.
            case R.id.ll_fabu_product: 
            	MobclickAgent.onEvent(WeShopApplication.getApp(), "kGoodsaddclicks", "1");
            	showChooseDialog();
            	mDialog.dismiss();
                break;
            // The picture option opens the distribution screen and closes the publish dialog.
            case R.id.ll_fabu_picture:
            	MobclickAgent.onEvent(WeShopApplication.getApp(), "kGoodsaddclicks", "2");
            	Intent share=new Intent(this, DistributionActivity.class);
            	IntentUtils.startActivityAnimFromLeft(this, share);
            	mDialog.dismiss();
            	break;
            default:
                break;
        }

    }
    /**
     * Builds a new bottom-anchored chooser each call and keeps it in mChooseDialog, which
     * chooseListener dismisses after any choice.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2) 
    public void showChooseDialog() {
    	View alertLayout = LayoutInflater.from(this).inflate(R.layout.c2c_choose_dialog_layout, null);
    	TextView takeCameraView = (TextView) alertLayout.findViewById(R.id.take_camera_view);
    	TextView choosePhotoView = (TextView) alertLayout.findViewById(R.id.choose_photo_view);
    	TextView cancleView = (TextView) alertLayout.findViewById(R.id.cancel_view);
    	
    	takeCameraView.setOnClickListener(chooseListener);
    	choosePhotoView.setOnClickListener(chooseListener);
    	cancleView.setOnClickListener(chooseListener);
    	mChooseDialog = new Dialog(this, R.style.theme_no_anim_dialog);
    	mChooseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	mChooseDialog.setContentView(alertLayout);
    	mChooseDialog.show();
    	// The width is set after show() and copied into a fresh LayoutParams, so the chooser spans
    	// the display width instead of its content width.
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	mChooseDialog.getWindow().setGravity(Gravity.BOTTOM);
    	int width = 0;
    	if(Build.VERSION.SDK_INT>8){
    		width = wm.getDefaultDisplay().getWidth();
    	}else{
    		Point size = new Point();
    		wm.getDefaultDisplay().getSize(size);
    		width = size.x;
    	}
    	WindowManager.LayoutParams wmLayoutParams = new WindowManager.LayoutParams();    
    	wmLayoutParams.copyFrom(mChooseDialog.getWindow().getAttributes());
    	wmLayoutParams.width = width;
    	mChooseDialog.getWindow().setAttributes(wmLayoutParams);
    }
    
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows it.
     */
    private long extTime;

    /**
     * Back is always consumed: example, presses at t=10000 and t=11500 ms differ by 1500 ≤ 2000,
     * so the second finishes the activity, while a press at t=13000 only shows the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - extTime) > 2000) {
                Toast.makeText(this, R.string.click_again_exit_main_page, Toast.LENGTH_SHORT).show();
                extTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancelled or failed picks are ignored; only RESULT_OK forwards to C2CPicHandleActivity with
     * flag 1 and post_cata "new".
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			// The camera result carries no image path; chooseListener stored the file name on the
			// application object before launching the camera.
			case REQUEST_CODE_CAMERA:
	        	Intent cameraIntent = new Intent(MyShopActivity.this,C2CPicHandleActivity.class);
	            cameraIntent.putExtra("bitmapType", 1);
	            cameraIntent.putExtra("flag", 1);
	            cameraIntent.putExtra("post_cata", "new");
	            startActivity(cameraIntent);
	            break;
			// The gallery result's content Uri string is passed as both bitmapPath and bitmapUrl,
			// with bitmapType 0 versus 1 for the camera.
			case REQUEST_CODE_GRALLERY:
	            Intent gralleryIntent = new Intent(MyShopActivity.this,C2CPicHandleActivity.class);
	            gralleryIntent.putExtra("bitmapPath", data.getData().toString());
	            gralleryIntent.putExtra("bitmapUrl", data.getData().toString());
	            gralleryIntent.putExtra("bitmapType", 0);
	            gralleryIntent.putExtra("flag", 1);
	            gralleryIntent.putExtra("post_cata", "new");
	            startActivity(gralleryIntent);
				break;
			default:
				break;
			}
		}
	}
    
    /**
     * 获取经营基础数据
     */
    private void getBalance() {
        // Sends only when logged in and no earlier balance request is pending, so rapid onResume
        // calls never queue duplicates.
        if (WeShopApplication.getApp().isLogin()
                && (mGetBalanceRequest == null || mGetBalanceRequest.isFinished)) {
            mGetBalanceRequest = new GetBalanceRequest();
            mGetBalanceRequest.setRequestListener(mGetBalanceRequestListener);
            addRequestToQueue(mGetBalanceRequest);
        }
    }

    /**
     * Success writes the three figures; errors go to the base class's handleException.
     */
    private ApiRequestListener<C2CSellerBalance> mGetBalanceRequestListener = new ApiRequestListener<C2CSellerBalance>() {

        @Override
        public void onSuccess(C2CSellerBalance result) {
            mIncomeTodayView.setText(result.getDailyFeeString());
            mIncomeTotalView.setText(result.getTotalFeeString());
            // The count is an int, so it is concatenated with an empty string to be shown as text.
            mOrdersTodayView.setText("" + result.mDailyOrderCount); // 设置今日下单数量
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Exception e) {
            handleException(e);
        }
    };

    /**
     * 
     * 弹出发布对话框
     */
    private void showDialog() {
    	
        // The dialog and its listeners are built once and reused; later calls only show it again.
        if (mDialog == null) {
            mDialog = new Dialog(this, R.style.theme_no_anim_dialog);
            mDialog.setOwnerActivity(this);
            Window window = mDialog.getWindow();
            // Removing the decor padding lets the MATCH_PARENT width reach both screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽度充满
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度适应；
            window.setAttributes(lp);
            View v = LayoutInflater.from(this).inflate(R.layout.c2c_add_product_alert_dialog_layout, null);
            mDialog.setContentView(v);
            final LinearLayout llFabuPic = (LinearLayout) v.findViewById(R.id.ll_fabu_picture);
            final LinearLayout llFabuProduct = (LinearLayout) v.findViewById(R.id.ll_fabu_product);
            LinearLayout llFabuShop = (LinearLayout) v.findViewById(R.id.ll_fabu_shop);
            // A tap anywhere on the dialog content animates both option rows back from the slide
            // offset toward 0 over 300 ms, but only after the slide-in has finished.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击弹框就关闭
                    if (showAll) {
                        // Slide distance is half the screen height plus 55 dp: on a 1920 px screen
                        // at density 3 that is 960 + 165 = 1125 px.
                        final int height = AppUtils.getScreenHeight(MyShopActivity.this) / 2 + AppUtils.dip2px(MyShopActivity.this, 55.0F);
                        FloatAnimator objectAnimator = FloatAnimator.ofFloats(new float[]{height, 0.0F});
                        objectAnimator.setDuration(300L);
                        objectAnimator.addUpdateListener(new AnimationUpdateListener() {

                            @Override
                            public void onAnimationUpdate(FloatAnimator animation) {
                                float y = (Float) animation.getAnimatedValue();
                                ViewOffsets.setTranslationY(llFabuPic, y);
                                ViewOffsets.setTranslationY(llFabuProduct, y);
                                // The update check compares the current offset plus 20 px against
                                // the slide distance; when it passes, the dialog is dismissed.
                                if (y + 20 > height) {
                                    mDialog.dismiss();
                                }
                            }
                        });
                        objectAnimator.start();
                    }
                }
            });
            llFabuProduct.setOnClickListener(MyShopActivity.this);
            llFabuPic.setOnClickListener(MyShopActivity.this);
            // Dismissal clears showAll and resets both rows to offset 0, so the next show starts
            // from the same state.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showAll = false;
                    // 还原成未显示状态
                    ViewOffsets.setTranslationY(llFabuPic, 0.0F);
                    ViewOffsets.setTranslationY(llFabuProduct, 0.0F);
                }
            });
            // Each time the dialog appears the rows slide from 0 down to the computed distance
            // over 300 ms after a 50 ms delay.
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    showAll = false;
                    final int height = AppUtils.getScreenHeight(MyShopActivity.this) / 2 + AppUtils.dip2px(MyShopActivity.this, 55.0F);
                    FloatAnimator objectAnimator = FloatAnimator.ofFloats(new float[]{0.0F, height});
                    objectAnimator.setDuration(300L);
                    objectAnimator.setStartDelay(50L);
                    objectAnimator.addUpdateListener(new AnimationUpdateListener() {

                        @Override
                        public void onAnimationUpdate(FloatAnimator animation) {
                            float y = (Float) animation.getAnimatedValue();
                            ViewOffsets.setTranslationY(llFabuPic, y);
                            ViewOffsets.setTranslationY(llFabuProduct, y);
                            // showAll turns true once the offset is within 10 px of the end: with
                            // a distance of 1125, any value above 1115 counts.
                            if (y + 10 > height) {
                                showAll = true;
                            }
                        }
                    });
                    objectAnimator.start();
                }
            });
        }
        // Guards against showing an already visible dialog when the add button is tapped again.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Removing ids 1 and 2 stops both polling loops; without it the Handler would keep requesting
     * badges after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(1);
        handler.removeMessages(2);
        EventBus.getDefault().unregister(this);// EventBus解除绑定
    }


    /**
     * Reached when mGetBadgeRequestListener posts a fresh Badge after storing it on the
     * application.
     */
    public void onEventMainThread(Badge message) {
        if (message != null) {
            showTopBarNum();
        }
    }

    /**
     * Reached every five seconds through the Handler's message 2, so local unread counts are
     * re-read even without a new Badge.
     */
    public void onEventMainThread(ImMessageRefreshEvent event) {// 修改小红点

        if (event != null)
            showTopBarNum();
    }

    /**
     * Combines the server badge count with the local unread message count and shows the result in
     * the top bar counter.
     */
    private void showTopBarNum() {
        // Logged out, or no user or badge stored yet, hides the counter.
        if (!mApp.isLogin() || mApp.getUser() == null || mApp.getBadgeInfo() == null) {
            mTvNum.setVisibility(View.GONE);
            return;
        }
        int count;
        // While a chat with this user id is open, the server count is zeroed on the stored badge
        // and only the local unread count is shown.
        if (ChatSessionManager.getInstance().isInChat(mApp.getUser().mUId + "")) {
            mApp.getBadgeInfo().mImMessageCount = 0;
            // 查询本地未读消息数量
            count = MessageDbHelper.getInstance(mApp).getUnreadCount(mApp.getUser().mUId + "");
        } else {
            //将小红点和Badge传过来的数值进行整合显示
            count = mApp.getBadgeInfo().mImMessageCount
                    + MessageDbHelper.getInstance(mApp).getUnreadCount(mApp.getUser().mUId + "");
        }
        // Example: server 80 plus local 30 gives 110, shown as "99+"; 3 plus 4 shows "7"; 0 or
        // less hides the counter.
        if (count > 99) {
            mTvNum.setVisibility(View.VISIBLE);
            mTvNum.setText("99+");
        } else if (count > 0 && count < 100) {
            mTvNum.setVisibility(View.VISIBLE);
            mTvNum.setText(count + "");
        } else {
            mTvNum.setVisibility(View.GONE);
        }
    }
    
	/**
	 * Handles the chooser's three rows; every choice, including cancel, dismisses mChooseDialog.
	 */
	private View.OnClickListener chooseListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Set before any branch, so the application flag is raised even when the user only
			// cancels.
			mApp.setChoosingPhoto(true);
			Intent intent = null;
			switch (view.getId()) {
			case R.id.choose_photo_view:
				//打开相册
				intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  "image/*"); 
    			startActivityForResult(intent,REQUEST_CODE_GRALLERY);
				mChooseDialog.dismiss();
				break;
			case R.id.take_camera_view:
				// 照相功能
				Intent tackCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The current time in milliseconds becomes the photo file name, e.g. 1500000000000
				// gives 1500000000000.jpg under Consts.PHOTO_DIR, and the camera writes its output
				// there.
				WeShopApplication.getApp().cameraPhotoName = String.valueOf(System.currentTimeMillis());
				tackCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Consts.PHOTO_DIR, WeShopApplication.getApp().cameraPhotoName + ".jpg")));
				startActivityForResult(tackCameraIntent, REQUEST_CODE_CAMERA);
				mChooseDialog.dismiss();
				break;
			case R.id.cancel_view:
				mChooseDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Stores each received Badge on the application, then posts it so onEventMainThread(Badge)
	 * redraws the counter; errors leave the stored badge unchanged.
	 */
	private ApiRequestListener mGetBadgeRequestListener=new ApiRequestListener<Badge>() {

		@Override
		public void onSuccess(Badge result) {
			WeShopApplication app = WeShopApplication.getApp();
			app.setBadge(result);
			EventBus.getDefault().post(result);
		}

		@Override
		public void onComplete() {

		}

		@Override
		public void onError(Exception e) {

		}
	};

	/**
	 * Called once from onCreate and then every two minutes by the Handler; it uses the
	 * application's request queue directly.
	 */
	public void getBadge() {
		// A new request is created only when none exists or the last one has finished, so a slow
		// response is never duplicated by the next poll.
		if (mGetBadgeRequest == null || mGetBadgeRequest.isFinished) {
			mGetBadgeRequest = new GetBadgeRequest();
			mGetBadgeRequest.setRequestListener(mGetBadgeRequestListener);
			WeShopApplication.getApp().getRequestQueue().add(mGetBadgeRequest);
		}
	}
	
    /***
    * 当微店信息更新后再去加载微店信息
    * @param event
    */
    public void onEventMainThread(UserRefreshEvent event) {
   	    refreshView();
    }
    
    /**
     * Redraws the header from the cached shop info whenever a shop refresh event is posted.
     */
    public void onEventMainThread(ShopRefreshEvent event) {
   	    refreshView();
    }
    
}
