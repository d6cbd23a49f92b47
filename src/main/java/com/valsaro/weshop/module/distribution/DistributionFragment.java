/*
 * Shows one category's product list in pages. The category comes from the "cat" argument.
 * Pull-to-refresh reloads page 1 and the auto load-more list fetches the next page. Both paths
 * share one request field, so starting either one cancels any request still running. Only the
 * "all" category adds an ad banner header that advances every 5 seconds. EventBus events update
 * row status in the adapter or trigger a full refresh; the fragment registers in onCreateView and
 * unregisters in onDestroyView.
 */
package com.valsaro.weshop.module.distribution;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.AutoLoadMoreListView.LoadMoreListView;
import com.handmark.pulltorefresh.library.AutoLoadMoreListView.OnLoadMoreHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.valsaro.weshop.R;
import com.valsaro.weshop.adapter.LoopAdsAdapter;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.event.AdsConfig;
import com.valsaro.weshop.event.KeyValuePair;
import com.valsaro.weshop.event.LabelValuePair;
import com.valsaro.weshop.event.ProductHolder;
import com.valsaro.weshop.event.StatusMessage;
import com.valsaro.weshop.event.TextValue;
import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.BeiBeiAdsManager;
import com.valsaro.weshop.module.ads.BeiBeiAdsManager.AdsType;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.NetErrorHandler;
import com.valsaro.weshop.views.AdViewPager;
import com.valsaro.weshop.views.EmptyView;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import android.support.v4.view.ViewPager.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class DistributionFragment extends BaseFragment {

	/**
	 * Sent as the page size with every request. Whether more pages exist is decided by the
	 * response's mHasMore flag, not by how many rows come back.
	 */
	private static final int PAGE_SIZE = 50;
	protected AutoLoadMoreListView mPullRefreshListView;
	protected LoadMoreListView mListView;
	protected DistributionAdapter mAdapter;
	protected EmptyView mEmptyView;
	/**
	 * Read by the load-more helper's canLoadMore. It is set from mHasMore after each successful
	 * response and cleared when a load-more response is null.
	 */
	boolean mCanLoadMore;
	/**
	 * Last page loaded. Refresh success resets it to 1, load-more success increments it, and
	 * onMore asks for mCurPage + 1.
	 */
	int mCurPage = 1;
	/**
	 * Category key passed to every request; the value "all" also turns on the ad banner header.
	 */
	private String cat = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initExtras();
	}

	private void initExtras(){
		Bundle bundle = getArguments();
		if(bundle != null){
			cat = bundle.getString("cat");
		}
	}

	private LayoutInflater mInflate;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_my_order, container, false);

		mPullRefreshListView = (AutoLoadMoreListView) mFragmentView.findViewById(R.id.pull_list);
		mListView = (LoadMoreListView) mPullRefreshListView.getRefreshableView();
		mEmptyView = (EmptyView) mFragmentView.findViewById(R.id.empty_view);
		// The empty view covers the list while the adapter has no rows. It starts in the fetching
		// state until the first response arrives.
		mListView.setEmptyView(mEmptyView);
		mEmptyView.resetAsFetching();
        mAdapter = new DistributionAdapter(getActivity());
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				DistributionFragment.this.onRefresh();
			}
        });

        mPullRefreshListView.setOnLoadMoreHelper(new OnLoadMoreHelper() {
			@Override
			public void onLoadMore() {
				DistributionFragment.this.onMore();
			}

			@Override
			public boolean canLoadMore() {
				return mCanLoadMore;
			}
        });

        mListView.setAdapter(mAdapter);

		// Only the "all" tab creates the banner views, so mAdsViewPager and mIndicator stay null
		// on other tabs.
		if("all".equals(cat)){
			mInflate = LayoutInflater.from(getActivity());
			View headView = mInflate.inflate(R.layout.layout_ads, null);
			mAdsViewPager = (AdViewPager) headView.findViewById(R.id.vp_ads);
			mIndicator = (CirclePageIndicator) headView.findViewById(R.id.indicator);
			// Keeps a 200:640 height-to-width ratio. A 1080 px wide screen gives 200 * 1080 / 640
			// = 337 after integer division; multiplying first avoids losing precision.
			int adsHeight = 200 * AppUtils.getScreenWidth(mApp) / 640;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adsHeight);
			mAdsViewPager.setLayoutParams(params);
			// loadLoopAds later refills mLoopAds and then notifies this adapter.
			mLoopAdsAdapter = new LoopAdsAdapter(getActivity(), mLoopAds, false);
			mAdsViewPager.setAdapter(mLoopAdsAdapter);
			mIndicator.setViewPager(mAdsViewPager);
			mIndicator.setRadius(AppUtils.dpToPx(getActivity(), 3.5f));
			mIndicator.setFillColor(getResources().getColor(R.color.pink));
			mIndicator.setPageColor(getResources().getColor(R.color.bottom_tab_icon));
			mIndicator.setStrokeWidth(0);
			mIndicator.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					// Any page change, whether swiped or automatic, restarts the 5-second
					// countdown, so a manual swipe is not followed at once by an auto-advance.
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
			mListView.addHeaderView(headView);
			loadLoopAds();
		}
        // Starts the first page load right away, before event registration.
        onRefresh();
		EventBus.getDefault().register(this);

		return mFragmentView;
	}

	/**
	 * Reloads the banner when an enabled SelectGoodsBanners config arrives, but only on the "all"
	 * tab, because the banner views exist only there.
	 */
	public void onEventMainThread(AdsConfig ads) {
		if (ads.enabled) {
			switch (ads.adsType) {
			case SelectGoodsBanners:
				if("all".equals(cat))
				loadLoopAds();
				break;
			default:
				break;
			}
		}
	}

	public void onEventMainThread(ProductHolder event) {
		if (event != null)
			mAdapter.refreshStatus(event);
	}

	public void onEventMainThread(KeyValuePair event) {
		mAdapter.refreshStatus(event.first, event.second);
	}

	public void onEventMainThread(TextValue event) {
		mAdapter.refreshStatusOffShell(event.value);
	}

	private CirclePageIndicator mIndicator;
	private LoopAdsAdapter mLoopAdsAdapter;
	private List<Ads> mLoopAds = new ArrayList<Ads>();
	private void loadLoopAds() {
		List<Ads> list = BeiBeiAdsManager.getInstance().loadAds(
				AdsType.SelectGoodsBanners);
		// 没有广告就不显示
		if (list == null || list.isEmpty()) {
			mAdsViewPager.setVisibility(View.GONE);
			mIndicator.setVisibility(View.GONE);
		} else {
			mAdsViewPager.setVisibility(View.VISIBLE);
			mIndicator.setVisibility(View.VISIBLE);
			mLoopAds.clear();
			mLoopAds.addAll(list);
			mIndicator.setCircleCount(list.size());
			mLoopAdsAdapter.notifyDataSetChanged();
			// Removing before posting keeps at most one pending advance queued.
			mAdsChangeHandler.removeCallbacks(mAdsChangeRunnable);
			mAdsChangeHandler.postDelayed(mAdsChangeRunnable, 5000L);
		}
	}


	AdViewPager mAdsViewPager;
	Handler mAdsChangeHandler = new Handler();
    /**
     * Moves the banner forward one page, then schedules itself again after 5 seconds. The loop
     * stops only when its callback is removed, as onDestroyView does.
     */
    Runnable mAdsChangeRunnable = new Runnable() {

        public void run() {
            int p = mAdsViewPager.getCurrentItem() + 1;
            mAdsViewPager.setCurrentItem(p);
            try {
                mAdsChangeHandler.removeCallbacks(mAdsChangeRunnable);
                mAdsChangeHandler
                        .postDelayed(mAdsChangeRunnable, 5000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private GetDistributionRequest mGetDistributionReq;

	/**
	 * Both refresh and load-more use mGetDistributionReq. Finishing an unfinished request first
	 * keeps a late load-more result from being appended to the freshly refreshed list.
	 */
	final void onRefresh() {
		if(mGetDistributionReq != null && !mGetDistributionReq.isFinished){
			mGetDistributionReq.finish();
		}
		mGetDistributionReq = new GetDistributionRequest();
		mGetDistributionReq.setCat(cat).setPage(1).setUid(UserInfoManager.getInstance().getUserInfo().mUId).setPageSize(PAGE_SIZE).setRequestListener(mGetDistributionReqListener);
		addRequestToQueue(mGetDistributionReq);
	}

	private ApiRequestListener<DisProductList> mGetDistributionReqListener = new ApiRequestListener<DisProductList>() {
		@Override
		public void onComplete() {
			// Ends the pull-to-refresh indicator whether the request succeeded or failed.
			mPullRefreshListView.onRefreshComplete();
		}
		@Override
		public void onSuccess(DisProductList list) {
			mCurPage = 1;
			// The list is cleared before appending, so a refresh always replaces the rows instead
			// of adding to them.
			mAdapter.clear();
			if(list.products == null || list.products.isEmpty()){
				mEmptyView.resetAsEmpty(R.string.no_more_distribution_product, -1, null);
			}else{
				// Any nonzero mHasMore enables further load-more calls.
				mCanLoadMore = list.mHasMore == 0 ? false : true;
				mAdapter.append(list.products);
			}
			mAdapter.notifyDataSetChanged();
		}
		@Override
		public void onError(Exception e) {
			NetErrorHandler.handleError(e,getActivity());
			// Tapping retry sends the page-1 request again and puts the empty view back into its
			// fetching state.
			mEmptyView.resetAsFailed(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRefresh();
					mEmptyView.resetAsFetching();
				}
			});
		}
	};

	final void onMore() {
		if(mGetDistributionReq != null && !mGetDistributionReq.isFinished){
			mGetDistributionReq.finish();
		}
		mGetDistributionReq = new GetDistributionRequest();
		mGetDistributionReq.setCat(cat).setPage(mCurPage + 1).setUid(UserInfoManager.getInstance().getUserInfo().mUId).setPageSize(PAGE_SIZE).setRequestListener(mGetMoreDistributionReqListener);
		addRequestToQueue(mGetDistributionReq);
	}

	private ApiRequestListener<DisProductList> mGetMoreDistributionReqListener = new ApiRequestListener<DisProductList>() {

		@Override
		public void onComplete() {
		}

		@Override
		public void onSuccess(DisProductList list) {
			// Example: after a refresh mCurPage is 1, so onMore requests page 2 and success sets
			// 2; the next onMore then requests page 3. The counter rises before the null check, so
			// a null response also counts as a page.
			mCurPage ++;
			if (list == null) {
				// A null response ends paging for this list until the next refresh.
				mCanLoadMore = false;
				mListView.onLoadMoreCompleted();
				return;
			}
			if(list.products != null && !list.products.isEmpty()){
				mAdapter.append(list.products);
			}
		    mAdapter.notifyDataSetChanged();
			mCanLoadMore = list.mHasMore == 0 ? false : true;
			mListView.onLoadMoreCompleted();
		}

		@Override
		public void onError(Exception e) {
			NetErrorHandler.handleError(e,getActivity());
			// mCurPage is left unchanged on failure, so the next attempt asks for the same page
			// again.
			mListView.onLoadMoreFailed();
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		// Drops any pending banner advance so it cannot touch the pager after the view is gone.
		mAdsChangeHandler.removeCallbacks(mAdsChangeRunnable);
	}

	public void onEventMainThread(LabelValuePair labels) {
		mAdapter.refreshStatus(labels);
	}

	public void onEventMainThread(StatusMessage sm) {
		// Only a message whose flag is true triggers a full reload from page 1.
		if (sm != null && sm.flag) {
			onRefresh();
		}
	}
}
