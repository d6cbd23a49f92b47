/*
 * Hosts a tabbed pager of product categories. Tabs come from AppConfig's fenxiao tab list, and
 * each page is a DistributionFragment given that tab's "cat". The tab strip is bound to the pager
 * and logs an analytics event when a page is selected. The top bar's left item opens
 * MyProductsActivity and its right item opens the search screen. A DisProductSelection event that
 * carries a deselected product stores that product and opens the share dialog. onShareDialogClick
 * then builds the share data from the stored product.
 */
package com.valsaro.weshop.module.distribution;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.event.DisProductSelection;
import com.valsaro.weshop.module.myproducts.MyProductsActivity;
import com.valsaro.weshop.utils.AppConfig;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.FontLoader;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.views.SimpleTopBar;
import com.valsaro.weshop.views.SimpleTopBar.InitSimpleTopBar;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DistributionHomeFragment extends BaseFragment implements
		View.OnClickListener, InitSimpleTopBar {

	private PagerSlidingTabStrip mTabIndicator;
	private ViewPager mViewPager;
	private SimpleTopBar mTopBar;
	private DistributionPageAdapter mAdapter;

	/**
	 * These ids become the top bar item view ids that onTopBarSelected switches on.
	 */
	private static final int MENU_LEFT = 2;
	private static final int MENU_MIDDLE = 3;
	private static final int MENU_RIGHT = 4;

	private View mMiddleView;
	private TextView mTvDistribution;
	private TextView mTvProprietary;
	private int productType;
	private int pos = 0;

	List<CatTab> mTabs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_distribution_home,
				container, false);
		// Must be loaded before initView, because the page adapter's count, titles and fragment
		// arguments all read mTabs.
		mTabs = AppConfig.getInstance().getFenxiaoTabs();
		initView();
		// Prevents double registration when the view is recreated. Unregistering happens only in
		// onDestroy, so registration lasts across view recreation.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return mFragmentView;
	}

	private void initView() {
		mTopBar = (SimpleTopBar) findViewById(R.id.simple_top_bar);
		mTopBar.getBackground().setAlpha(0);
		onSimpleTopBarCreate(mTopBar);

		mViewPager = (ViewPager) findViewById(R.id.vp_content_distribution);
		mAdapter = new DistributionPageAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mTabIndicator = (PagerSlidingTabStrip) findViewById(R.id.tab_indicator_home);
		mTabIndicator.setViewPager(mViewPager);
		mTabIndicator.setTabTextColorSelected(getResources().getColor(R.color.pink));
		mTabIndicator.setTextColor(getResources().getColor(R.color.grey_999));
		mTabIndicator.setTypeface(FontLoader.getTypeface(getResources()), Typeface.NORMAL);
		mTabIndicator.setShouldExpand(true);
		mTabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Bounds check so a page index with no matching tab logs nothing.
				if(mTabs.size()>arg0){
					MobclickAgent.onEvent(WeShopApplication.getApp(), "kCategoryclicks",mTabs.get(arg0).desc);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	class DistributionPageAdapter extends FragmentStatePagerAdapter {

		public DistributionPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabs.get(position).desc;
		}

		/**
		 * DistributionFragment.initExtras reads the "cat" key set here.
		 */
		private Fragment generateFragment(int position) {
			Bundle bundle = new Bundle();
			bundle.putString("cat", mTabs.get(position).cat);
			return Fragment.instantiate(getActivity(), DistributionFragment.class.getName(), bundle);
		}

		@Override
		public Fragment getItem(int position) {
			// Reuses a fragment the child manager already holds under the switcher tag for this
			// pager and position; a new one is built only when none is found.
			Fragment f = getChildFragmentManager().findFragmentByTag(AppUtils.buildSwitcherTag(R.id.vp_content_distribution, position));
			if(f == null){
				f = generateFragment(position);
			}
			return f;
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

	}

	@Override
	public void onSimpleTopBarCreate(SimpleTopBar topBar) {
		topBar.clear();
		topBar.setMiddleTuanLayoutVisible(false);
		topBar.setMiddleTextViewVisible(true);
		topBar.setBackground("#00000000");
		topBar.addLeftMenu(MENU_LEFT,
				R.drawable.ic_topbar_my,
				0, R.drawable.bg_topbar_item_selector);
		topBar.setMiddleText(getString(R.string.tab_distribution));
		topBar.setTitleColorResource(R.color.grey_999);
		topBar.addRightMenu(MENU_RIGHT, R.drawable.iv_search, 0,
				R.drawable.bg_topbar_item_selector);
	}

	@Override
	public void onTopBarSelected(View v) {
		switch (v.getId()) {
		case MENU_LEFT:
			//我的代购
			IntentUtils.startActivityAnimFromLeft(this, new Intent(getActivity(), MyProductsActivity.class));
			MobclickAgent.onEvent(WeShopApplication.getApp(), "kChooseGoodsLeftClicks");
			break;
		case MENU_RIGHT:
			IntentUtils.startActivityAnimFromLeft(this, new Intent(getActivity(), DistributionSearchActivity.class));
			MobclickAgent.onEvent(WeShopApplication.getApp(), "kChooseGoodsRightClicks");
			break;
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private DisProduct mShareProduct;

	public void onEventMainThread(DisProductSelection event) {
		if (event != null) {
			// Only deselection events that carry a product open sharing.
			if (!event.selected && event.product != null) {
				mShareProduct = event.product;
				// The product is kept in a field because the dialog's choice arrives later, in
				// onShareDialogClick.
				showShareDialog(getActivity(), "");
			}
		}
	}

	@Override
	public void onShareDialogClick(int which) {
		super.onShareDialogClick(which);
		if (mShareProduct != null) {
			// The share link carries the product's sId, and the image URL gets a thumbnail size
			// suffix.
			String shareLink = "http://m.store.example/product/detail_v1.html?id="
					+ mShareProduct.sId + "&type=fx";
			String title = mShareProduct.title;
			String image_url = mShareProduct.img + "!100x100.jpg";
			String desc = "喜欢的好货岂能独享";
			String content = "喜欢的好货岂能独享";
			shareToPlatform(which, title, shareLink, image_url, desc, content,
					0);
			MobclickAgent.onEvent(WeShopApplication.getApp(), "kChooseGoodsShareClick");
		}
	}
}
