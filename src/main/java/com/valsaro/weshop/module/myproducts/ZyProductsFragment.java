/*
 * Hosts the product management screen: a tab strip over a pager of product lists, and a button
 * that starts adding a new product. onCreateView builds the views and subscribes the fragment to
 * the default EventBus, and onDestroy unsubscribes it. A posted ProductModle with edit type 0
 * moves the pager back to the first tab. The add button clears any earlier image selection before
 * opening the picture picker.
 */
package com.valsaro.weshop.module.myproducts;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.module.selectpic.SelectPicActivity;
import com.valsaro.weshop.utils.FontLoader;
import com.valsaro.weshop.utils.ImageSelectionManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class ZyProductsFragment extends BaseFragment implements
		View.OnClickListener {

	public static final String FLAG_NEW = "new";
	public static final int FLAG_PRODUCT = 1;

	private View mAddProductView;
	private boolean showAll = false;

	private PagerSlidingTabStrip mTabIndicator;
	private ViewPager mViewPager;
	private MyProductPageAdapter mAdapter;


	private TextView mTvAdd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		mFragmentView = paramLayoutInflater.inflate(
				R.layout.fragment_my_products, null);
		initView();
		// The check prevents a second registration, since onCreateView can run again for the same
		// fragment when its view is recreated, and EventBus rejects registering a subscriber
		// twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return mFragmentView;
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		// The child fragment manager makes the page fragments belong to this fragment, which lets
		// the adapter find them again by tag.
		mAdapter = new MyProductPageAdapter(this, getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mTabIndicator = (PagerSlidingTabStrip) findViewById(R.id.tabIndicator);
		mTabIndicator.setViewPager(mViewPager);
		mTabIndicator.setTabTextColorSelected(getResources().getColor(R.color.tab_text_selector));
		mTabIndicator.setTextColor(getResources().getColor(R.color.txt_gray_color));
		mTabIndicator.setTypeface(FontLoader.getTypeface(getResources()), Typeface.NORMAL);
		mTabIndicator.setShouldExpand(true);

		(mTvAdd = (TextView)findViewById(R.id.tv_add_product)).setText(getActivity().getString(R.string.item_sell_pic));
		mAddProductView = findViewById(R.id.btn_add_product);
		mAddProductView.setOnClickListener(this);
	}
	
	/**
	 * EventBus calls this on the main thread for each posted ProductModle. Only edit type 0 acts,
	 * animating the pager to the first tab.
	 */
	public void onEventMainThread(ProductModle event) {
		if(event.mEditType == 0){
			mViewPager.setCurrentItem(0, true);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_product:
			MobclickAgent.onEvent(WeShopApplication.getApp(), "kGoodsaddclicks", "1");
			// Clears shared selection state so the picker opens empty for the new product.
			ImageSelectionManager.getInstance().clear();
			Intent intent = new Intent(getActivity(),
					SelectPicActivity.class);
			intent.putExtra("bitmapType", 1);
			intent.putExtra("flag", FLAG_PRODUCT);
			intent.putExtra("post_cata", FLAG_NEW);
			startActivity(intent);
			break;
		default:
			break;

		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
