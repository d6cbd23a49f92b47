/*
 * Screen for composing a new product post or editing an existing one: pictures, a description with
 * @ mentions and # topics, a category, an optional location, and either one price and stock or
 * several spec rows. The SKU list and picture paths are held by the WeShopApplication object and
 * the selected images by ImageSelectionManager, not by the activity. onCreate reads the intent,
 * builds the views in initViews, then judgeNewOrModify fills them. Publishing checks the fields,
 * writes the inputs back into the CtcSKU objects tagged on each row, serializes the list with Gson
 * and passes it with the other fields to C2CUploadActivity.
 */
package com.valsaro.weshop.module.publish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.event.TextHolder;
import com.valsaro.weshop.module.common.ImgsItem;
import com.valsaro.weshop.module.login.LoginActivity;
import com.valsaro.weshop.module.selectpic.SelectPicActivity;
import com.valsaro.weshop.utils.AmountUtils;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.BeiBeiLog;
import com.valsaro.weshop.utils.ImageSelectionManager;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.LocateCallback2;
import com.valsaro.weshop.utils.LocationHelper2;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.views.CtcSKU;
import com.valsaro.weshop.views.SwitchButton;
import com.valsaro.weshop.views.UnLimitedGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * CTC商品发布页
 */
public class C2CProductEditActivity extends BaseActivity {
	
	/**
	 * Preference key for whether the location is shown; it stores locFlag, so true means shown.
	 */
	private static final String FLAG_LOC = "flag_loc";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int AT_REUEST_CODE = 1006, TOPIC_RESULT_CODE = 1007, CLASSIFY_CODE = 1008, RELATE_REQUEST_CODE = 1010;
	public EditText mProductDescEt;
	private RelativeLayout mRlAddProduct;
	private ImageButton mImgAddProperty;
	private ActionBar mActionBar;
	private UnLimitedGridView mPicGridView;

	private ImageButton mAtFriends, mTopics;
	private SwitchButton mSwitchButton;
	private LinearLayout mLlClassify;

	private RelativeLayout mRlactivityAddProduct;
	private UnLimitedGridView mRelateProductGridView;
	WeShopApplication mApp;

	private String mCid;

	public EditText editTextCount;
	public EditText editTextPrice;

	public EditText firstSize;
	public EditText firstPrice;
	public EditText firstCount;

	LinearLayout mLlFirstProperty;
	RelativeLayout mRlProperty;
	ImageSelectionManager mPublishProductManager;
	TextView mLocation;
	LocationHelper2 baiduLocationUtils;
	String mLocationStr = "";
	LinearLayout mLlPropertyContainer;

	private TextView mTvClassify, mTvRelateProduct;

	private View mViewRelateProduct;
	/**
	 * Spec rows in display order, each tagged with its CtcSKU. In multi-spec mode mLlFirstProperty
	 * is the entry at index 0, and the publish methods read every entry.
	 */
	public List<View> mLlContainerView = new ArrayList<View>();
	boolean locFlag = true;
	/**
	 * These stay -1 until a location succeeds, and are sent as "-1.0" when they were never set.
	 */
	double mLat = -1, mLon = -1;

	private MenuItem mItem;
	private String mPicPath;
	private PicAdapter mPicAdapter;
	private String mMomentId;
	public String mNewModifyStr;
	private ImgsItem mImgsItem;
	/**
	 * Copied from the "flag" extra and forwarded to the upload screen. In modify mode with "first"
	 * set, the value 1 also makes the SKUs load from the intent.
	 */
	public int mFlag = 0;
	private boolean isFirst;
	/**
	 * Set to the "add_pre" value a picker returns and reset to 0 at the end of onActivityResult.
	 * While it is 1, the description watcher will not open a picker again.
	 */
	int mFrom = 0;
	TextView mMaxText;
	/**
	 * Upper bound that InputFilterMinMax compares with AmountUtils.toCentsSafe of the price text.
	 */
	private static final int MAX_PRICE = 99999900;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c2c_product_edit);
		mApp = WeShopApplication.getApp();
		mFlag = this.getIntent().getIntExtra("flag", 0);
		isFirst = getIntent().getBooleanExtra("first", false);
		// Any missing or empty "post_cata" counts as "new". Every other value takes the modify
		// branches.
		mNewModifyStr = this.getIntent().getStringExtra("post_cata");
		if (TextUtils.isEmpty(mNewModifyStr)) {
			mNewModifyStr = "new";
		}
		baiduLocationUtils = new LocationHelper2();
		// On success, an empty province or city still counts as failure. Only a full result
		// updates mLat, mLon and mLocationStr, which addProduct and updateProduct send as "lat",
		// "lng" and "displayRegion".
		baiduLocationUtils.setListener(new LocateCallback2() {

            @Override
            public void onLocateSuccess(String province, String city, String district,
                                        double lat, double lon) {
                if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
                    mLocation.setText("定位失败");
                } else {
                    mLat = lat;
                    mLon = lon;
                    mLocation.setText(String.format("%s %s", province, city));
                    mLocationStr = String.format("%s %s", province, city);
                }
            }

            @Override
            public void onLocateFail(String locationFailStr) {
                mLocation.setText("定位失败");
            }
        });
		mPublishProductManager = ImageSelectionManager.getInstance();
		// initViews must run first, because judgeNewOrModify writes into the EditTexts it looks
		// up.
		initViews();
		judgeNewOrModify();
		// Paired with the unregister in onDestroy. It lets onEventMainThread receive TextHolder
		// events.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("zz", "onNewIntent");
		// The grid is redrawn from the adapter's list whenever the activity receives a new intent.
		refreshPicGridView(false);
	}

	private void refreshPicGridView(boolean flag) {
		mPicAdapter.notifyDataSetChanged();
	}

	public void judgeNewOrModify() {
		// New post: the "path" extra goes into the application's picture paths. If the SKU list
		// does not hold exactly one entry, the multi-spec rows are built; otherwise the single
		// price and stock fields are filled, but only when the price is non-zero.
		if (TextUtils.equals(mNewModifyStr, "new")) {
			mPicPath = this.getIntent().getStringExtra("path");
			mImgsItem = this.getIntent().getParcelableExtra("imgs_item");
			if (mImgsItem != null) {
				mImgsItem.filePath = mPicPath;
			}
			if (mPicPath == null || TextUtils.isEmpty(mPicPath)) {

			} else {
				((WeShopApplication) getApplication()).getPicPaths().add(mPicPath);
			}
			// 设置价格
			if (mApp.getSkus().size() != 1) {
				initPropertyView();
			} else {
				if (mApp.getSkus().get(0).price != 0) {
					editTextPrice.setText(formatPrice(mApp.getSkus().get(0).price));
					editTextCount.setText(formatStock(mApp.getSkus().get(0).stock));
				}
			}
		} else {
			// Modify mode: a non-empty "product_id" becomes the application's moment id, and
			// updateProduct later sends it as "momentId".
			mMomentId = this.getIntent().getStringExtra("product_id");
			if (mMomentId == null || TextUtils.equals(mMomentId, "")) {

			} else {
				mApp.setMomentId(mMomentId);
			}
			// The first entry into modify mode loads every picture from "img_url" and the
			// description from "content". Later entries instead add the single picture from "path"
			// and "imgs_item".
			if (isFirst) {
				ArrayList<ImgsItem> lists = this.getIntent().getParcelableArrayListExtra("img_url");
				for (ImgsItem imgsLists : lists) {
					mPublishProductManager.addSelectedImg(imgsLists);
				}
				refreshPicGridView(true);
				mProductDescEt.setText(getIntent().getStringExtra("content"));

				if (mFlag == 1) {
					// 设置价格
					ArrayList<CtcSKU> skus = this.getIntent().getParcelableArrayListExtra("skus");
					// Replaces the shared SKU list with the product's own. With one SKU the single
					// fields are filled even when the price is 0, which shows "0.00".
					mApp.setSkus(skus);
					if (mApp.getSkus().size() != 1) {
						initPropertyView();
					} else {
						editTextPrice.setText(formatPrice(mApp.getSkus().get(0).price));
						editTextCount.setText(formatStock(mApp.getSkus().get(0).stock));
					}
				}

			} else {
				mPicPath = this.getIntent().getStringExtra("path");
				mImgsItem = this.getIntent().getParcelableExtra("imgs_item");
				mImgsItem.filePath = mPicPath;
				((WeShopApplication) getApplication()).getPicPaths().add(mPicPath);
				mPublishProductManager.addSelectedImg(mImgsItem);
				// 设置价格
				if (mApp.getSkus().size() != 1) {
					initPropertyView();
				} else {
					if (mApp.getSkus().get(0).price != 0) {
						editTextPrice.setText(formatPrice(mApp.getSkus().get(0).price));
						editTextCount.setText(formatStock(mApp.getSkus().get(0).stock));
					}
				}
			}
		}
	}

	/**
	 * The count is printed unscaled: 5 gives "5".
	 */
	final String formatStock(int stock) {
		return String.format("%d", stock);
	}

	public void initViews() {
		useMyOwnGesture = false;
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setTitle(getResources().getString(R.string.C2C_PRODUCT_EDIT));
		mProductDescEt = (EditText) findViewById(R.id.et_product_desc);
		mMaxText = (TextView) findViewById(R.id.max_text);
		
		// The description is pre-filled from the application's content builder, parsed as HTML,
		// and the counter is shown only when that text is at most 250 characters.
		String defaultDesc = mApp.getContentBuilder().toString();
		Spanned contentSpan = Html.fromHtml(defaultDesc);
		if (contentSpan.length() <= 250) {
			mMaxText.setText(String.format("%d/%d", contentSpan.length(), 250));
		}
		mProductDescEt.setText(contentSpan);
		mProductDescEt.addTextChangedListener(watcher);

		mImgAddProperty = (ImageButton) findViewById(R.id.img_add_property);
		mLlPropertyContainer = (LinearLayout) findViewById(R.id.c2c_ll_property_container);
		mLlClassify = (LinearLayout) findViewById(R.id.ll_classify);
		mTvClassify = (TextView) findViewById(R.id.tv_classify);

		mRlProperty = (RelativeLayout) findViewById(R.id.c2c_rl_property);
		mSwitchButton = (SwitchButton) findViewById(R.id.c2c_product_wish_is_free_sw);
		mLocation = (TextView) findViewById(R.id.c2c_product_wish_user_location);
		mAtFriends = (ImageButton) findViewById(R.id.at_friends);
		mTopics = (ImageButton) findViewById(R.id.add_tags);
		editTextCount = (EditText) findViewById(R.id.count);
		editTextPrice = (EditText) findViewById(R.id.price);
		// Each price field gets its own InputFilterMinMax, which rewrites the text as it is typed.
		editTextPrice.addTextChangedListener(new InputFilterMinMax());

		mRlAddProduct = (RelativeLayout) findViewById(R.id.rl_add_product);
		mLlFirstProperty = (LinearLayout) findViewById(R.id.first_property);
		firstSize = (EditText) findViewById(R.id.size);
		firstPrice = (EditText) findViewById(R.id.c2c_first_price);
		firstPrice.addTextChangedListener(new InputFilterMinMax());
		firstCount = (EditText) findViewById(R.id.c2c_count);

		mAtFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(C2CProductEditActivity.this, C2CAtActivity.class);
				IntentUtils.startActivityForResultAnimFromLeft(C2CProductEditActivity.this, i, AT_REUEST_CODE);
			}
		});

		mTopics.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(C2CProductEditActivity.this, C2CAddTagActivity.class);
				i.putExtra("pic_filter", 0);
				IntentUtils.startActivityForResultAnimFromLeft(C2CProductEditActivity.this, i, TOPIC_RESULT_CODE);
			}
		});

		// LBS定位：
		mSwitchButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A checked switch means the location is hidden: the label is reset and
				// mLocationStr is cleared. Unchecking it starts a new location request.
				if (!isChecked) {
					baiduLocationUtils.start();
				} else {
					mLocation.setText("显示位置");
					mLocationStr = "";
				}
				locFlag = !isChecked;
				PreferenceUtils.setBoolean(C2CProductEditActivity.this, FLAG_LOC, locFlag);
			}
		});
		// The stored flag defaults to true, so the first visit starts with the switch unchecked
		// and the location shown.
		mSwitchButton.setChecked(!PreferenceUtils.getBoolean(this, FLAG_LOC, true));

		mPicGridView = (UnLimitedGridView) findViewById(R.id.pic_grid_view);
		mPicGridView.setNumColumns(4);
		mPicGridView.setHorizontalSpacing(AppUtils.dpToPx(this, 12.0F));
		mPicGridView.setVerticalSpacing(AppUtils.dpToPx(this, 12.0F));
		// The adapter is built over the selection manager's image list. refreshPicGridView only
		// notifies it, so the grid reflects whatever that list holds.
		mPicAdapter = new PicAdapter(this, mPublishProductManager.getSelectedImgs());
		mPicGridView.setAdapter(mPicAdapter);

		mImgAddProperty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving single-price mode: the single row is hidden and addProPertyView shows
				// the spec rows.
				mRlProperty.setVisibility(View.GONE);
				addProPertyView();
			}
		});

		// Only a new post lets the user pick a category. In modify mode the whole category row is
		// hidden, and mCid stays null.
		if (TextUtils.equals(mNewModifyStr, "new")) {
			// 新发布分类
			mLlClassify.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), C2CClassifyActivity.class);
					IntentUtils.startActivityForResultAnimFromLeft(C2CProductEditActivity.this, i, CLASSIFY_CODE);
				}
			});
			mTvClassify.setText("请选择");
			mTvClassify.setTextColor(Color.parseColor("#cccccc"));
		} else {
			mLlClassify.setVisibility(View.GONE);
		}
		
		mProductDescEt.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Marks that the next change comes from a delete key, so afterTextChanged will not
				// open a picker when the text ends in @ or # after a deletion. Returning false
				// lets the key still delete.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					delListenFlag = true;
				}
				return false;
			}
		});
		
		mProductDescEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Regaining focus clears any pending delete mark.
				if(hasFocus){
					delListenFlag = false;
				}
			}
		});
	}
	
	/**
	 * Keeps the "n/250" counter in step with the description and opens the mention or topic picker
	 * when the text ends in '@' or '#'.
	 */
	TextWatcher watcher =new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Above 250 characters the counter keeps its last value and only turns red.
			if(s.length() <= 250){
				mMaxText.setText(String.format("%d/%d", s.length(), 250));
			}else{
				mMaxText.setTextColor(getResources().getColor(R.color.red));
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			BeiBeiLog.d("char", s.toString());
			BeiBeiLog.d("i", start + "");
			BeiBeiLog.d("i2", count + "");
			BeiBeiLog.d("i3", after + "");
			// A change that starts at or after the current end is an append, so an earlier delete
			// mark no longer applies.
			if(s.length() <= start){
				delListenFlag = false;
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Skipped while mFrom is 1, because onActivityResult is then editing the text itself,
			// and skipped for empty text. For example, typing "hi @" opens C2CAtActivity with
			// add_pre=1.
			if(mFrom != 1 && !TextUtils.equals(s.toString(), "") && !delListenFlag){
				if ('@' == s.toString().charAt(s.toString().length() - 1)) {
					Intent i = new Intent(C2CProductEditActivity.this, C2CAtActivity.class);
					i.putExtra("add_pre", 1);
					IntentUtils.startActivityForResultAnimFromLeft(C2CProductEditActivity.this, i, AT_REUEST_CODE);
				} else if ('#' == s.toString().charAt(s.toString().length() - 1)) {
					Intent i = new Intent(C2CProductEditActivity.this, C2CAddTagActivity.class);
					i.putExtra("add_pre", 1);
					i.putExtra("pic_filter", 0);
					IntentUtils.startActivityForResultAnimFromLeft(C2CProductEditActivity.this, i, TOPIC_RESULT_CODE);
				}else{
					delListenFlag = false;
				}
			}
		}
	};
	
	/**
	 * Set by the delete key listener and cleared on focus, on appends and on any ordinary change.
	 */
	boolean delListenFlag = false;

	/**
	 * Adds one empty spec row. Called from the add-spec button after the single price row has been
	 * hidden.
	 */
	public void addProPertyView() {
		// When moving from one SKU to several, the existing SKU is tied to the first row. The
		// contains check stops it from being inserted twice on later calls.
		if (mApp.getSkus().size() == 1) {
			mLlFirstProperty.setTag(mApp.getSkus().get(0));
			if (!mLlContainerView.contains(mLlFirstProperty)) {
				mLlContainerView.add(0, mLlFirstProperty);
			}
		}
		mLlPropertyContainer.setVisibility(View.VISIBLE);
		mLlFirstProperty.setVisibility(View.VISIBLE);
		final View view = LayoutInflater.from(this).inflate(R.layout.c2c_ll_container_property_layout, null);

		if (mApp.getSkus().size() == 1) {
			EditText editTextPrice = ((EditText) mLlFirstProperty.findViewById(R.id.c2c_first_price));
			editTextPrice.addTextChangedListener(new InputFilterMinMax());
			EditText editTextStock = ((EditText) mLlFirstProperty.findViewById(R.id.c2c_count));
			CtcSKU currentSku = mApp.getSkus().get(0);
			// The single price and stock fields are copied into the existing SKU and then shown in
			// the first row, so typed values move over. Zero values leave the row field unchanged.
			currentSku.price = AmountUtils.toCentsSafe(this.editTextPrice.getText());
			currentSku.stock = AmountUtils.toInt(editTextCount.getText());

			if (currentSku.price != 0) {
				editTextPrice.setText(formatPrice(currentSku.price));
			}

			if (currentSku.stock != 0) {
				editTextStock.setText(formatStock(currentSku.stock));
			}
		}

		EditText editTextPrice = ((EditText) view.findViewById(R.id.c2c_first_price));
		editTextPrice.addTextChangedListener(new InputFilterMinMax());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, AppUtils.dpToPx(this, 8.0F), 0, 0);
		view.setLayoutParams(lp);
		// Each new row owns a fresh CtcSKU that is added both to the shared list and as the row's
		// tag. The publish methods write into the tag, and the delete button removes that same
		// object from the list.
		CtcSKU ctcSKU = new CtcSKU();
		mApp.getSkus().add(ctcSKU);
		view.setTag(ctcSKU);
		mLlContainerView.add(view);
		ImageView imageDel = (ImageView) view.findViewById(R.id.img_delete);
		imageDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When deleting leaves one SKU, the screen goes back to single-price mode. The
				// first row's spec, price and stock are copied into that SKU and into the single
				// fields, so the entered values carry over.
				mLlPropertyContainer.removeView(view);
				mLlContainerView.remove(view);
				mApp.getSkus().remove(((CtcSKU) view.getTag()));
				if (mApp.getSkus().size() == 1) {
					mLlPropertyContainer.setVisibility(View.GONE);
					mLlFirstProperty.setVisibility(View.GONE);
					mRlProperty.setVisibility(View.VISIBLE);
					mLlPropertyContainer.removeAllViews();

					EditText editTextPrice = ((EditText) mRlProperty.findViewById(R.id.price));
					EditText editTextStock = ((EditText) mRlProperty.findViewById(R.id.count));
					CtcSKU currentSku = mApp.getSkus().get(0);
					EditText size = ((EditText) mLlFirstProperty.findViewById(R.id.size));
					EditText firstPrice = ((EditText) mLlFirstProperty.findViewById(R.id.c2c_first_price));
					EditText firstStock = ((EditText) mLlFirstProperty.findViewById(R.id.c2c_count));

					currentSku.spec = size.getText().toString();
					currentSku.price = AmountUtils.toCentsSafe(firstPrice.getText());
					currentSku.stock = AmountUtils.toInt(firstStock.getText());

					if (currentSku.price != 0) {
						editTextPrice.setText(formatPrice(currentSku.price));
					}
					if (currentSku.stock != 0) {
						editTextStock.setText(formatStock(currentSku.stock));
					}
				}
			}
		});
		mLlPropertyContainer.addView(view);
	}

	/**
	 * 初始化商品规格
	 */
	public void initPropertyView() {
		// Builds the spec rows from a SKU list that must hold at least one entry. Index 0 fills
		// the fixed first row, always formatted even when zero, and each later SKU gets an
		// inflated row.
		mRlProperty.setVisibility(View.GONE);
		mLlPropertyContainer.setVisibility(View.VISIBLE);
		mLlFirstProperty.setVisibility(View.VISIBLE);

		firstSize.setText(mApp.getSkus().get(0).spec);
		firstPrice.setText(formatPrice(mApp.getSkus().get(0).price));
		firstCount.setText(formatStock(mApp.getSkus().get(0).stock));
		mLlFirstProperty.setTag(mApp.getSkus().get(0));
		// Inserted at index 0 with no contains check, because this runs once while the screen is
		// being filled.
		mLlContainerView.add(0, mLlFirstProperty);

		for (int i = 1; i < mApp.getSkus().size(); i++) {
			final View view = LayoutInflater.from(this).inflate(R.layout.c2c_ll_container_property_layout, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, AppUtils.dpToPx(this, 8.0F), 0, 0);
			view.setLayoutParams(lp);
			mLlContainerView.add(view);
			view.setTag(mApp.getSkus().get(i));

			EditText size = ((EditText) view.findViewById(R.id.size));
			EditText firstPrice = ((EditText) view.findViewById(R.id.c2c_first_price));
			firstPrice.addTextChangedListener(new InputFilterMinMax());
			EditText firstStock = ((EditText) view.findViewById(R.id.c2c_count));
			ImageView imageDel = (ImageView) view.findViewById(R.id.img_delete);
			size.setText(mApp.getSkus().get(i).spec);
			// Later rows leave price and stock blank when they are zero, unlike the first row.
			if (mApp.getSkus().get(i).price != 0) {
				firstPrice.setText(String.format("%.2f", (double) mApp.getSkus().get(i).price / (double) 100));
			}

			if (mApp.getSkus().get(i).stock != 0) {
				firstStock.setText(String.format("%d", mApp.getSkus().get(i).stock));
			}
			// Deleting down to one SKU here also clears mLlContainerView, so addProPertyView can
			// insert the first row again later.
			imageDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mLlContainerView.remove(view);
					mApp.getSkus().remove(((CtcSKU) view.getTag()));
					mLlPropertyContainer.removeView(view);
					if (mApp.getSkus().size() == 1) {
						mLlPropertyContainer.setVisibility(View.GONE);
						mLlFirstProperty.setVisibility(View.GONE);
						mRlProperty.setVisibility(View.VISIBLE);
						mLlPropertyContainer.removeAllViews();
						mLlContainerView.clear();
					}
				}
			});
			mLlPropertyContainer.addView(view);

		}
	}

	/**
	 * Prices are kept as integer cents: 1999 gives "19.99" and 5 gives "0.05".
	 */
	final String formatPrice(int cents) {
		return String.format("%.2f", (double) cents / (double) 100);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location is requested again each time the screen resumes, but only while it is set to be
		// shown.
		if (!mSwitchButton.isChecked()) {
			baiduLocationUtils.start();// 打开LBS定位
		}
	}

	@Override
	public void onBackPressed() {
		// Both the back key and the action bar's home button end up here. Leaving is confirmed
		// before the shared state is discarded.
		new AlertDialog.Builder(this).setTitle("离开").setMessage("是否确认退出")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mApp.getPicPaths().clear();
						mPublishProductManager.getSelectedImgs().clear();
						mApp.getContentBuilder().setLength(0);
						// The SKU list is reset to one empty CtcSKU rather than left empty,
						// because this screen reads getSkus().get(0) when it sees a single SKU.
						mApp.getSkus().clear();
						mApp.getSkus().add(new CtcSKU());
						if ("modify".equals(mNewModifyStr)) {
							finish();
						} else {
							finish();
						}

						AmountUtils.clearCacheFiles();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Called by EventBus on the main thread. A TextHolder whose text is "edit" closes this screen
	 * without the confirmation dialog.
	 */
	public void onEventMainThread(TextHolder textHolder) {
		if ("edit".equals(textHolder.text)) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		baiduLocationUtils.stop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Item id of the publish action, matched in onOptionsItemSelected.
	 */
	private final int MENU_PUBLISH = Menu.FIRST;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 发布
		menu.add(Menu.NONE, MENU_PUBLISH, Menu.NONE, getString(R.string.publish)).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		case MENU_PUBLISH:
			// The item is kept so that a failed check can call setEnabled(true) on it.
			mItem = item;
			// 第一步：判断是否已经登录

			if (mApp.isLogin()) {
				// A logged-in user publishes through addProduct or updateProduct depending on
				// mNewModifyStr. Otherwise a login screen is opened and nothing is sent.
				if (TextUtils.equals(mNewModifyStr, "new")) {
					addProduct();
				} else {
					updateProduct();
				}
			} else {
				AppUtils.showToastRes(R.string.login_tip);
				Intent i = new Intent(C2CProductEditActivity.this, LoginActivity.class);
				IntentUtils.startActivityAnimFromLeft(C2CProductEditActivity.this, i);
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/*
	 * CTC商品发布接口
	 */
	private void addProduct() {
		// With several SKUs each row is checked and written into its tagged CtcSKU in turn. A
		// failure on a later row returns after earlier rows' SKUs were already updated, and stock
		// is not checked per row.
		if (mApp.getSkus().size() != 1) {
			String desc = mProductDescEt.getText().toString().trim();
			for (View v : mLlContainerView) {
				EditText size = ((EditText) v.findViewById(R.id.size));
				EditText price = ((EditText) v.findViewById(R.id.c2c_first_price));
				EditText count = ((EditText) v.findViewById(R.id.c2c_count));

				if (mPublishProductManager.getSelectedImgs().size() == 0) {
					AppUtils.showToast("请至少添加一张图片");
					mItem.setEnabled(true);
					return;
				}
				if (TextUtils.isEmpty(mProductDescEt.getText().toString())) {
					AppUtils.showToast("商品描述不能为空");
					mItem.setEnabled(true);
					return;
				}
				if (TextUtils.isEmpty(size.getText().toString())) {
					AppUtils.showToast("商品规格不能为空");
					mItem.setEnabled(true);
					return;
				} else if (AmountUtils.toCentsSafe(price.getText()) == 0) {
					AppUtils.showToast("商品价格不能为0");
					mItem.setEnabled(true);
					return;
				} else {
					((CtcSKU) v.getTag()).spec = size.getText().toString();
					((CtcSKU) v.getTag()).price = AmountUtils.toCents(price.getText().toString());
					((CtcSKU) v.getTag()).stock = AmountUtils.parseIntSafe(count.getText().toString());
				}
			}

			// The whole shared list is serialized, so its order and contents must match the rows
			// just written.
			String sku = WeShopApplication.getGson().toJson(mApp.getSkus());
			Intent intent = new Intent(getApplicationContext(), C2CUploadActivity.class);

			intent.putExtra("type", 1);
			intent.putExtra("content", desc);
			intent.putExtra("displayRegion", mLocationStr); // 发布成功后的位置信息
			intent.putExtra("flag", mFlag);
			intent.putExtra("cid", mCid);
			intent.putExtra("lat", String.valueOf(mLat));
			intent.putExtra("lng", String.valueOf(mLon));
			intent.putExtra("sku", sku);
			// Sends 1 when the location is shown and 0 when it is hidden, following the switch
			// through locFlag.
			intent.putExtra("showLoc", locFlag ? 1 : 0);
			IntentUtils.startActivityAnimFromLeft(C2CProductEditActivity.this, intent);

		} else {
			// With a single SKU the checks run in order (pictures, description, non-zero price,
			// positive stock), and the first failure shows a toast and stops.
			if (mPublishProductManager.getSelectedImgs().size() == 0) {
				AppUtils.showToast("请至少添加一张图片");
				mItem.setEnabled(true);
				return;
			} else if (TextUtils.isEmpty(mProductDescEt.getText().toString())) {
				AppUtils.showToast("商品描述不能为空");
				mItem.setEnabled(true);
				return;
			} else if (AmountUtils.toCentsSafe(editTextPrice.getText()) == 0) {
				AppUtils.showToast("商品价格不能为0");
				mItem.setEnabled(true);
				return;
			} else if (AmountUtils.toInt(editTextCount.getText()) <= 0) {
				AppUtils.showToast("库存不能为空");
				mItem.setEnabled(true);
				return;
			} else {
				String desc = mProductDescEt.getText().toString().trim();
				// The only SKU gets the fixed spec "默认" before it is serialized.
				mApp.getSkus().get(0).spec = "默认";
				mApp.getSkus().get(0).price = AmountUtils.toCents(editTextPrice.getText().toString());
				mApp.getSkus().get(0).stock = AmountUtils.parseIntSafe(editTextCount.getText().toString());
				String sku = WeShopApplication.getGson().toJson(mApp.getSkus());
				Intent intent = new Intent(getApplicationContext(), C2CUploadActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("content", desc);
				intent.putExtra("displayRegion", mLocationStr); // 发布成功后的位置信息
				intent.putExtra("lat", String.valueOf(mLat));
				intent.putExtra("flag", mFlag);
				intent.putExtra("cid", mCid);
				intent.putExtra("lng", String.valueOf(mLon));
				intent.putExtra("sku", sku);
				intent.putExtra("showLoc", locFlag ? 1 : 0);
				IntentUtils.startActivityAnimFromLeft(C2CProductEditActivity.this, intent);
			}

		}
	}

	/**
	 * Matches addProduct, except that the upload intent carries the stored moment id instead of
	 * "cid", and the single-SKU path checks pictures, description and price.
	 */
	private void updateProduct() {
		if (mApp.getSkus().size() != 1) {
			String desc = mProductDescEt.getText().toString().trim();
			for (View v : mLlContainerView) {
				EditText size = ((EditText) v.findViewById(R.id.size));
				EditText price = ((EditText) v.findViewById(R.id.c2c_first_price));
				EditText count = ((EditText) v.findViewById(R.id.c2c_count));

				if (mPublishProductManager.getSelectedImgs().size() == 0) {
					AppUtils.showToast("请至少添加一张图片");
					mItem.setEnabled(true);
					return;
				}
				if (TextUtils.isEmpty(mProductDescEt.getText().toString())) {
					AppUtils.showToast("商品描述不能为空");
					mItem.setEnabled(true);
					return;
				}
				if (TextUtils.isEmpty(size.getText().toString())) {
					AppUtils.showToast("商品规格不能为空");
					mItem.setEnabled(true);
					return;
				} else if (AmountUtils.toCentsSafe(price.getText()) == 0) {
					AppUtils.showToast("商品价格不能为0");
					mItem.setEnabled(true);
					return;
				} else {
					((CtcSKU) v.getTag()).spec = size.getText().toString();
					((CtcSKU) v.getTag()).price = AmountUtils.toCents(price.getText().toString());
					((CtcSKU) v.getTag()).stock = AmountUtils.parseIntSafe(count.getText().toString());
				}
			}

			String sku = WeShopApplication.getGson().toJson(mApp.getSkus());
			Intent intent = new Intent(getApplicationContext(), C2CUploadActivity.class);
			intent.putExtra("momentId", WeShopApplication.getApp().getMomentId());
			intent.putExtra("content", desc);
			intent.putExtra("displayRegion", mLocationStr); // 发布成功后的位置信息
			intent.putExtra("lat", String.valueOf(mLat));
			intent.putExtra("type", 1);
			intent.putExtra("flag", mFlag);
			intent.putExtra("lng", String.valueOf(mLon));
			intent.putExtra("sku", sku);
			intent.putExtra("showLoc", locFlag ? 1 : 0);
			IntentUtils.startActivityAnimFromLeft(C2CProductEditActivity.this, intent);
		} else {
			if (mPublishProductManager.getSelectedImgs().size() == 0) {
				AppUtils.showToast("请至少添加一张图片");
				mItem.setEnabled(true);
				return;
			} else if (TextUtils.isEmpty(mProductDescEt.getText().toString())) {
				AppUtils.showToast("商品描述不能为空");
				mItem.setEnabled(true);
				return;
			} else if (AmountUtils.toCentsSafe(editTextPrice.getText()) == 0) {
				AppUtils.showToast("商品价格不能为0");
				mItem.setEnabled(true);
				return;
			} else {
				String desc = mProductDescEt.getText().toString().trim();
				mApp.getSkus().get(0).spec = "默认";
				mApp.getSkus().get(0).price = AmountUtils.toCents(editTextPrice.getText().toString());
				mApp.getSkus().get(0).stock = AmountUtils.parseIntSafe(editTextCount.getText().toString());
				String sku = WeShopApplication.getGson().toJson(mApp.getSkus());

				Intent intent = new Intent(getApplicationContext(), C2CUploadActivity.class);
				intent.putExtra("momentId", WeShopApplication.getApp().getMomentId());
				intent.putExtra("content", desc);
				intent.putExtra("displayRegion", mLocationStr); // 发布成功后的位置信息
				intent.putExtra("type", 1);
				intent.putExtra("flag", mFlag);
				intent.putExtra("lat", String.valueOf(mLat));
				intent.putExtra("lng", String.valueOf(mLon));
				intent.putExtra("sku", sku);
				intent.putExtra("showLoc", locFlag ? 1 : 0);
				IntentUtils.startActivityAnimFromLeft(C2CProductEditActivity.this, intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Only RESULT_OK results change the text or the category, but mFrom is reset to 0 after
		// every result.
		if (resultCode == RESULT_OK) {
			Spanned str;
			switch (requestCode) {
			case AT_REUEST_CODE:
				if (result != null) {
					// add_pre=1 means the picker was opened by typing '@'. The typed '@' is then
					// taken off the end and rebuilt with the name. For example, "hi @" with
					// at="abc" has its last character deleted, and "@abc " is appended after
					// passing through Html.fromHtml.
					mFrom = result.getIntExtra("add_pre", 0);
					if(mFrom == 1){
						Spanned at = Html.fromHtml(mProductDescEt.getText().toString()
								.charAt(mProductDescEt.getText().toString().length() - 1)
								+ result.getStringExtra("at") + " ");
								
						// Deleting while mFrom is 1 keeps the watcher from opening the picker
						// again for a character that is still at the end.
						mProductDescEt.getEditableText().delete(mProductDescEt.getText().toString().length()-1, mProductDescEt.getText().toString().length());
						str = at;
					}else{
						// Opened from the button, with no '@' typed, so the '@' prefix is added
						// here.
						str = Html.fromHtml("@" + result.getStringExtra("at") + " ");
					}
					mProductDescEt.append(str);
				}

				break;
			case TOPIC_RESULT_CODE:
				if (result != null) {
					mFrom = result.getIntExtra("add_pre", 0);
					if(mFrom == 1){
						// Works like the mention case, but wraps the topic as "#topic# ".
						Spanned topic = Html.fromHtml(mProductDescEt.getText().toString()
								.charAt(mProductDescEt.getText().toString().length() - 1)
								+ result.getStringExtra("topic") + "# ");
								
						mProductDescEt.getEditableText().delete(mProductDescEt.getText().toString().length()-1, mProductDescEt.getText().toString().length());
						str = topic;
					}else{
						str = Html.fromHtml("#" + result.getStringExtra("topic") + "# ");
					}
					mProductDescEt.append(str);
				}
				break;

			case CLASSIFY_CODE:
				{
					// The category comes back as Gson JSON. Its name is shown in a darker color,
					// and its id becomes mCid, which addProduct sends as "cid".
					if (result.hasExtra("classify")) {
						C2CClassify classify = WeShopApplication.getGson().fromJson(result.getStringExtra("classify"),
								C2CClassify.class);
						mTvClassify.setText(classify.mName);
						mTvClassify.setTextColor(Color.parseColor("#333333"));
						this.mCid = classify.mId;
					}
				}
				break;

			case RELATE_REQUEST_CODE:
				if (result.hasExtra("relate_moments")) {
				}
				break;

			default:
				break;
			}
		}

		mFrom = 0;
	}

	public void showChooseDialog() {
		// Opens the picture picker as a plain start rather than for a result.
		Intent intent = new Intent(getApplicationContext(), SelectPicActivity.class);
		intent.putExtra("jump_memory", true);
		startActivity(intent);
	}

	/**
	 * 价格输入限制：最多两位小数，且不超过 MAX_PRICE
	 */
	public class InputFilterMinMax implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		/**
		 * Edits s in place. Because Android reports each edit to s to the watchers again, this
		 * method runs again after every insert or delete it makes.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			String content = s.toString();
			int index = content.indexOf(".");
			// A leading dot gets a zero in front, so ".5" becomes "0.5".
			if (index == 0) {
				s.insert(0, "0");
				content = "0" + content;
			}
			// 小数部不超过2位
			if (index > 0) {
				// Counts the digits after the dot. For "12.345" the dot is at index 2, so there
				// are 3 digits and the fourth character after the dot start, "5", is removed,
				// giving "12.34".
				int dotLength = content.length() - index - 1;
				if (dotLength > 2 && AmountUtils.toCentsSafe(s) < MAX_PRICE) {
					s.delete(index + 3, index + 4);
				}
			}

			// At or above MAX_PRICE the character at index 6, the seventh, is removed. For example
			// "1234567" becomes "123456". When the amount equals MAX_PRICE exactly, this happens
			// only if the text contains a dot.
			if (AmountUtils.toCentsSafe(s) >= MAX_PRICE) {
				if(AmountUtils.toCentsSafe(s) == MAX_PRICE){
					if(content.contains(".")){
						s.delete(6, 7);
					}
				}else {
					s.delete(6, 7);
				}
			}
		}
	}
}
