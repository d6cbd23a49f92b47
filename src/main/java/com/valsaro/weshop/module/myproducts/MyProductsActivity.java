/*
 * Hosts the seller's product lists as two tabs, proprietary and distribution, and handles the
 * actions those lists trigger. The top bar's custom middle view holds the two tab labels.
 * switchFragment restyles them and shows the matching fragment through a FragmentSwitcher.
 * Fragments call fetchShareInfo, goToShareDialog and showChooseDialog. The detail listener either
 * opens the product editor or keeps the result, and picked images are forwarded to
 * C2CPicHandleActivity. mShareType and getType are set just before a detail request is queued and
 * are read back when it answers.
 */
package com.valsaro.weshop.module.myproducts;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.base.ShareDialogAdapter.OnShareDialogListener;
import com.valsaro.weshop.module.publish.C2CPicHandleActivity;
import com.valsaro.weshop.module.publish.C2CProductEditActivity;
import com.valsaro.weshop.module.publish.GetProductDetailReq;
import com.valsaro.weshop.module.publish.ProductDetail;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.Consts;
import com.valsaro.weshop.utils.FragmentSwitcher;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.NetErrorHandler;
import com.valsaro.weshop.views.CircleImageView;
import com.valsaro.weshop.views.CustomImageView;
import com.valsaro.weshop.views.LoadingDialog;
import com.valsaro.weshop.views.SimpleTopBar;
import com.valsaro.weshop.views.SimpleTopBar.InitSimpleTopBar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MyProductsActivity extends BaseSwipeBackActivity implements OnClickListener, OnShareDialogListener, InitSimpleTopBar {

	/**
	 * Created in onCreate before initExtras, because the first switchFragment call already uses it
	 * to show a fragment by class name.
	 */
	private FragmentSwitcher fragmentManager;

	private TextView mTvProprietary;
	private TextView mTvDistribution;
	private SimpleTopBar mTopBar;
	/**
	 * Argument key the list fragment reads to learn whether it shows proprietary or distribution
	 * products.
	 */
	public static final String TYPE_PRODUCT = "type_product";
	/**
	 * Id given to the back item in addLeftMenu and compared in onTopBarSelected.
	 */
	private static final int MENU_LEFT = 2;
	private static final int MENU_MIDDLE = 3;

	private View mMiddleView;

    /**
     * Tab values; the fragment compares its own type against PRODUCT_TYPE_PROPRIETARY to decide
     * whether it reacts to product events.
     */
    public static final int PRODUCT_TYPE_PROPRIETARY = 0;
	public static final int PRODUCT_TYPE_DISTRIBUTION = 1;
	private int productType;  
	private String mShareDesc;
	private String mShareImg;
	private String mShareId;
	/**
	 * Which PRODUCT_DETAIL_* action the pending detail request serves; set in fetchShareInfo and
	 * checked in the listener's onSuccess.
	 */
	int getType;

	public static final int FLAG_PRODUCT = 1;// 商品图;
	public static final int FLAG_PICURE = 0;// 分享图
	/**
	 * Request codes matched in onActivityResult to tell a camera shot from a gallery pick.
	 */
	public static final int REQUEST_CODE_CAMERA = 1001;
	public static final int REQUEST_CODE_GRALLERY = 1002;
	private int mFlag;
	private Bitmap mBitmap;
	private CustomImageView mShareProductImg;
	private TextView mShareProductPrice;
	private CircleImageView mShareAvatar;
	Dialog mChooseDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_produts);
		// Built here so it exists before any fragment calls fetchShareInfo, which shows it, and
		// before the listener dismisses it.
		this.mLoadingDialog = new LoadingDialog(this, R.style.LoadingDialog, "加载数据...");
		// Must run before initExtras: switchFragment styles mTvProprietary and mTvDistribution,
		// which are only assigned inside onSimpleTopBarCreate.
		initView();
		fragmentManager = new FragmentSwitcher(this);

        getSupportActionBar().hide();
        useMyOwnGesture = false;
        initExtras();
 	}

	private void initExtras(){
		Intent intent = getIntent();
		if(intent != null){
			// The tab_zy extra chooses the start tab. When it is absent, false, or there is no
			// intent, the distribution tab is shown.
			if(intent.getBooleanExtra("tab_zy", false)){
				switchFragment(PRODUCT_TYPE_PROPRIETARY);
			}else{
				switchFragment(PRODUCT_TYPE_DISTRIBUTION);
			}
		}else{
			switchFragment(PRODUCT_TYPE_DISTRIBUTION);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the one getIntent() returns, and the tab selection runs again
		// from it.
		setIntent(intent);
		initExtras();
	}

	private void initView() {
		mTopBar = (SimpleTopBar) findViewById(R.id.tb);
		// Alpha 0 leaves the bar's own background fully transparent.
		mTopBar.getBackground().setAlpha(0);
		onSimpleTopBarCreate(mTopBar);

	}

	/**
	 * Restyles both labels so that only the selected one has the dark background and white text.
	 * It then shows the fragment for that type, which is reused if already added, and records the
	 * type.
	 */
	public void switchFragment(int productType) {
		if (productType == PRODUCT_TYPE_PROPRIETARY) {
			//"专营"
			mTvProprietary.setTextColor(getResources().getColor(R.color.pure_white));
			mTvProprietary.setBackgroundResource(R.drawable.button_dark_left);
			mTvDistribution.setBackground(null);
			mTvDistribution.setTextColor(getResources().getColor(R.color.button_black));
			fragmentManager.showOrAddFragment(ZyProductsFragment.class.getName(), null);
		} else {
			mTvProprietary.setBackground(null);
			mTvProprietary.setTextColor(getResources().getColor(R.color.button_black));
			mTvDistribution.setTextColor(getResources().getColor(R.color.pure_white));
			mTvDistribution.setBackgroundResource(R.drawable.button_dark_right);
			fragmentManager.showOrAddFragment(FxProductsFragment.class.getName(), null);
		}
        this.productType = productType;
	}

	@Override
	public void onSimpleTopBarCreate(SimpleTopBar bar) {
		bar.clear();
		bar.setMiddleTuanLayoutVisible(true);
		bar.setMiddleTextViewVisible(false);
		bar.setBackground("#00000000");
		// The tab labels live in this inflated view, so their fields and click listeners are only
		// valid after this method has run.
		mMiddleView = LayoutInflater.from(this).inflate(R.layout.my_products_top_bar, null);
		mTvProprietary = (TextView) mMiddleView.findViewById(R.id.tv_proprietary);
		mTvProprietary.setOnClickListener(this);
		mTvDistribution = (TextView) mMiddleView.findViewById(R.id.tv_distribution);
		mTvDistribution.setOnClickListener(this);
		bar.addLeftMenu(MENU_LEFT, R.drawable.btn_back, 0, R.drawable.top_bar_item_right_bg);
		bar.setMiddleCustomView(mMiddleView);
		bar.setLeftViewVisible(true);
	}

	@Override
	public void onTopBarSelected(View v) {
		if (v.getId() == MENU_LEFT) {
			onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// Tab clicks arrive here, including the performClick a fragment fires on tv_proprietary
		// when its on-shelf list loads empty. Both cases end in switchFragment.
		switch (v.getId()) {
		case R.id.tv_distribution:
			mTvProprietary.setBackground(null);
			mTvProprietary.setTextColor(getResources().getColor(R.color.button_black));
			mTvDistribution.setTextColor(getResources().getColor(R.color.pure_white));
			mTvDistribution.setBackgroundResource(R.drawable.button_dark_right);
			switchFragment(PRODUCT_TYPE_DISTRIBUTION);
			break;
		case R.id.tv_proprietary:
			mTvProprietary.setTextColor(getResources().getColor(R.color.pure_white));
			mTvProprietary.setBackgroundResource(R.drawable.button_dark_left);
			mTvDistribution.setBackground(null);
			mTvDistribution.setTextColor(getResources().getColor(R.color.button_black));
			switchFragment(PRODUCT_TYPE_PROPRIETARY);
			break;
		}
	}

	//----------------------------------CHOOSE DIALOG FOR PRODUCT'S IMAGE -------------------------
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void showChooseDialog() {
		// Builds a camera, gallery and cancel sheet pinned to the bottom of the screen.
		View view = LayoutInflater.from(this).inflate(R.layout.c2c_dialog_take_photo, null);
		TextView takePhoto = (TextView) view.findViewById(R.id.choose_camera);
		TextView takeGallery = (TextView) view.findViewById(R.id.chose_gallery);
		TextView cancel = (TextView) view.findViewById(R.id.choose_cancel);
		takePhoto.setOnClickListener(chooseListener);
		takeGallery.setOnClickListener(chooseListener);
		cancel.setOnClickListener(chooseListener);
		mChooseDialog = new Dialog(this, R.style.DialogTransparentStyle);
		mChooseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mChooseDialog.setContentView(view);
		mChooseDialog.show();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Window dialogWindow = mChooseDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		int screenWidth = 0;
		// Screen width is read by one of two display calls depending on SDK level. Either way it
		// becomes the dialog window width, so the sheet spans the screen.
		if (Build.VERSION.SDK_INT > 8) {
			screenWidth = wm.getDefaultDisplay().getWidth();
		} else {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			screenWidth = size.x;
		}
		// Copying the current window attributes first means only the width changes; gravity and
		// style are kept.
		LayoutParams lp = new LayoutParams();
		lp.copyFrom(mChooseDialog.getWindow().getAttributes());
		lp.width = screenWidth;
		mChooseDialog.getWindow().setAttributes(lp);
	}

	private OnClickListener chooseListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			mApp.setFlag(false);
			Intent intent = null;
			switch (v.getId()) {
			case R.id.choose_camera:

				// 拍照
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// A timestamp becomes the photo name and is stored on the application object,
				// because the camera result carries no path. The camera case in onActivityResult
				// passes only bitmapType 1.
				WeShopApplication.getApp().photoName = String.valueOf(System.currentTimeMillis());
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Consts.PHOTO_DIR, WeShopApplication.getApp().photoName + ".jpg")));
				startActivityForResult(intent, REQUEST_CODE_CAMERA);
				mChooseDialog.dismiss();
				break;
			case R.id.chose_gallery:
				// 从相册中选取
				intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_CODE_GRALLERY);
				mChooseDialog.dismiss();
				break;
			case R.id.choose_cancel:
				mChooseDialog.dismiss();
				break;
			}
		}
	};


	// ----------------------------------SHARE DIALOG-------------------------------------------

	@Override
	public void onShareDialogClick(int index) {
		// Needs goToShareDialog to have run first: the share link is built from mShareId and
		// mShareType, and the thumbnail URL from mShareImg plus a size suffix.
		shareToPlatform(index, mShareDesc, "http://m.shop.example/product/detail_v1.html?id=" 
				+ mShareId + "&type=" + mShareType, 
				mShareImg + "!100x100.jpg", "喜欢的好货岂能独享", "喜欢的好货岂能独享", 0);
		super.onShareDialogClick(index);
		// Analytics event is chosen by share type. Only "zy" counts as proprietary; any other
		// value, including null, is logged as distribution.
		if("zy".equals(mShareType)){
			MobclickAgent.onEvent(this, "kMyProductShareZy");
		}else{
			MobclickAgent.onEvent(this, "kMyProductShareFx");
		}
	}
	
    /**
     * Stores the share data the dialog's later onShareDialogClick will read, then opens the
     * dialog.
     */
    public void goToShareDialog(String shareDesc, String shareImg, String shareId, String shareType){
    	mShareDesc = shareDesc;
    	
    	mShareId = shareId;
    	
    	mShareImg = shareImg;
    	
    	mShareType = shareType;
    	this.showShareDialog(this, "");
    }
    
	private ApiRequestListener<ProductDetail> mGetProductDetailReqListener = new ApiRequestListener<ProductDetail>() {

		@Override
		public void onSuccess(ProductDetail result) {
			mLoadingDialog.dismiss();
			if (result != null) {
				// Only PRODUCT_DETAIL_EDIT opens the editor. Any other getType, such as
				// PRODUCT_DETAIL_SHARE, just keeps the result in mProductDetail.
				if (getType == PRODUCT_DETAIL_EDIT) {
					if (result.mSuccess) {
						mApp.setFlag(false);
						
						final Intent intent = new Intent(MyProductsActivity.this,C2CProductEditActivity.class);
						intent.putExtra("post_cata", "modify");
						
						// A null title becomes "" so the editor always receives a non-null content
						// extra.
						if(result.mProduct.mTitle == null){
							result.mProduct.mTitle = "";
						}
					
						intent.putExtra("content", result.mProduct.mTitle);
						intent.putExtra("product_id", result.mProduct.mId);
						intent.putExtra("flag", FLAG_PRODUCT);
						intent.putExtra("first", true);
						// Passes on the type given to the fetchShareInfo call that started this
						// request.
						intent.putExtra("type", mShareType);
						intent.putParcelableArrayListExtra("img_url", result.mProduct.mImgs);
						intent.putParcelableArrayListExtra("skus", result.mProduct.mSkus);
						IntentUtils.startActivityAnimFromLeft(MyProductsActivity.this,intent);
					} else {
						AppUtils.showToast(result.mMessage);
					}
				} else {
					mProductDetail = result;
                }
            }
		}

		@Override
		public void onError(Exception e) {
			// The loading dialog is dismissed on both success and error, so it never stays up
			// after a finished request.
			mLoadingDialog.dismiss();
			NetErrorHandler.handleError(e, MyProductsActivity.this);
		}

		@Override
		public void onComplete() {
		}
	};
	public static final int PRODUCT_DETAIL_SHARE = 10;
	public static final int PRODUCT_DETAIL_EDIT = 11;
	String mShareType;
	ProductDetail mProductDetail;

	LoadingDialog mLoadingDialog;

	/**
	 * pid : 商品 id type : "zy", 专营; "fx"， 分销
	 */
	private GetProductDetailReq mGetProductDetailReq;

	/**
	 * Cancels any earlier detail request, so the shared listener only acts on the latest call's
	 * getType and type. For example, fetchShareInfo(pid, PRODUCT_DETAIL_EDIT, "zy") shows the
	 * loader and, on success, opens the editor with type "zy".
	 */
	public void fetchShareInfo(String pid, int getType,String type) {
		if (mGetProductDetailReq != null) {
			mGetProductDetailReq.finish();
		}
		mShareType = type;
		mLoadingDialog.show(); 
		this.getType = getType;
		mGetProductDetailReq = new GetProductDetailReq();
		mGetProductDetailReq.setPid(pid)
			.setType(type)
			.setRequestListener(mGetProductDetailReqListener);
		addRequestToQueue(mGetProductDetailReq);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored; only RESULT_OK starts image handling.
		if (resultCode == RESULT_OK) {
			Intent i = null;
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				i = new Intent(MyProductsActivity.this, C2CPicHandleActivity.class);
				i.putExtra("bitmapType", 1);
				i.putExtra("flag", FLAG_PRODUCT);
				i.putExtra("post_cata", "new");
				startActivity(i);
				break;
			case REQUEST_CODE_GRALLERY:
				// 获取图片的路径
				i = new Intent(MyProductsActivity.this, C2CPicHandleActivity.class);
				// The gallery content URI string is passed as both path and URL; bitmapType 0
				// marks it as a picked image, where the camera case uses 1.
				i.putExtra("bitmapPath", data.getData().toString());
				i.putExtra("bitmapUrl", data.getData().toString());
				i.putExtra("bitmapType", 0);
				i.putExtra("flag", FLAG_PRODUCT);
				i.putExtra("post_cata", "new");
				startActivity(i);
				break;
			}
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
