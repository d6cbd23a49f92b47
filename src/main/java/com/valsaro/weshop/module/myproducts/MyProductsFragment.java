/*
 * Shows one page-by-page list of the user's products, filtered by the shelf status and product
 * type given in the fragment arguments. A manual or automatic refresh reloads page 1 and replaces
 * the list, while the load-more helper asks for the next page and appends it. Both go through
 * generateReq, which keeps at most one list request alive. EventBus events on the main thread
 * trigger a reload, insert or update single products, or pass status changes to the adapter.
 */
package com.valsaro.weshop.module.myproducts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.AutoLoadMoreListView.LoadMoreListView;
import com.handmark.pulltorefresh.library.AutoLoadMoreListView.OnLoadMoreHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.event.ProductsRefreshEvent;
import com.valsaro.weshop.event.StatusChangeEvent;
import com.valsaro.weshop.module.distribution.ProductListModel;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.NetErrorHandler;
import com.valsaro.weshop.views.EmptyView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的分享发布的的分销产品 专营产品 <br/>
 * 
 */
public class MyProductsFragment extends BaseFragment {

	/**
	 * Number of products requested per page.
	 */
	private static int PAGE_SIZE = 30;

	public static final int STATUS_OFF_SHELL = -1;
	public static final int STATUS_ON_SHELL = 1;
	public static final String EXTRA_STATUS_TYPE = "extra_status_type";

	/**
	 * Handed to the adapter's constructor. The product-event handler edits this list in place and
	 * then notifies the adapter.
	 */
	private List<ProductModle> mData = new ArrayList<ProductModle>();
	protected ProductsAdapter mAdapter;
	protected EmptyView mEmptyView;
	protected LoadMoreListView mListView;
	protected AutoLoadMoreListView mPullRefreshListView;
	/**
	 * Last page loaded; onMore asks for the page after it, so after page 2 the next request is
	 * page 3.
	 */
	int mCurPage = 1;
	int mStatus = STATUS_ON_SHELL;

	private int productType = MyProductsActivity.PRODUCT_TYPE_PROPRIETARY;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.myproduct_fragment, container, false);
		// Arguments are read before initView because the adapter is configured with mStatus and
		// productType. The first load is non-manual, so it may switch tabs when empty.
		initExtras();
		initView();
		onRefresh(false);
		return mFragmentView;
	}

	private void initExtras() {
		Bundle args = getArguments();
		if (args != null) {
			// If arguments exist but lack a key, getInt returns 0, which replaces the field
			// defaults.
			mStatus = args.getInt(EXTRA_STATUS_TYPE);
			productType = args.getInt(MyProductsActivity.TYPE_PRODUCT);
		}
	}

	private void initView() {
		mPullRefreshListView = (AutoLoadMoreListView) findViewById(R.id.pull_refresh_list);
		mListView = (LoadMoreListView) mPullRefreshListView.getRefreshableView();
        mEmptyView = (EmptyView) findViewById(R.id.ev_empty);
		mListView.setEmptyView(mEmptyView);
		mEmptyView.resetAsFetching();
		mAdapter = new ProductsAdapter(getActivity(), mData);
		mAdapter.setStatusShell(mStatus);
		mAdapter.setProductType(productType);
		// The guard matters because initView runs on every onCreateView, while unregistering
		// happens only in onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				MyProductsFragment.this.onRefresh(true);
			}

		});

		mPullRefreshListView.setOnLoadMoreHelper(new OnLoadMoreHelper() {

			@Override
			public void onLoadMore() {
				MyProductsFragment.this.onMore();
			}

			@Override
			public boolean canLoadMore() {
				// Reflects the latest response: refresh and load-more both set mCanLoadMore from
				// mHasMore, or to false on an empty page.
				return mCanLoadMore;
			}
		});
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

private ApiRequestListener<ProductListModel> mGetMoreProductsListReqListener = new ApiRequestListener<ProductListModel>() {

		@Override
		public void onSuccess(ProductListModel result) {
			if (result.products != null && !result.products.isEmpty()) {
				mAdapter.append(result.products);
				// The page number comes from the response, not from local counting.
				mCurPage = result.page;
				if(result.mHasMore == 0){
					mCanLoadMore = false;
				}else{
					mCanLoadMore = true;
				}
			} else {
				mCanLoadMore = false;
			}
			mAdapter.notifyDataSetChanged();
			mListView.onLoadMoreCompleted();
		}

		@Override
		public void onError(Exception e) {
			NetErrorHandler.handleError(e, getActivity());
			mListView.onLoadMoreFailed();
		}

		@Override
		public void onComplete() {
		}
	};
	private GetMyProductsListReq mGetMyProductsListReq;

	private GetMyProductsListReq generateReq() {
		// Finishes an unfinished earlier request, so a refresh and a load-more never both deliver
		// results. Callers set the page and listener on the returned request.
		if (mGetMyProductsListReq != null && !mGetMyProductsListReq.isFinished) {
			mGetMyProductsListReq.finish();
		}
		mGetMyProductsListReq = new GetMyProductsListReq();
		mGetMyProductsListReq.setPageSize(PAGE_SIZE)
			.setStatus(mStatus)
			.setType(productType);
		return mGetMyProductsListReq;
	}

	boolean mCanLoadMore;

	final void onRefresh(final boolean ismanual) {
		mGetMyProductsListReq = generateReq();
		mGetMyProductsListReq.setPage(1).setRequestListener(new ApiRequestListener<ProductListModel>() {

			@Override
			public void onSuccess(ProductListModel result) {
				// The page counter and adapter are reset before appending, so a refresh fully
				// replaces the list.
				mCurPage = 1;
				mAdapter.clear();
				if (result.products != null && !result.products.isEmpty()) {
					mAdapter.append(result.products);
					if(result.mHasMore == 0){
						mCanLoadMore = false;
					}else{
						mCanLoadMore = true;
					}
				} else {
					mEmptyView.resetAsEmpty(R.string.no_products, -1, null);
					//上架列表为空且不是手动刷新时，自动切换到专营tab
					if(STATUS_ON_SHELL == mStatus && !ismanual){
						((MyProductsActivity)getActivity()).findViewById(R.id.tv_proprietary).performClick();
					}
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(Exception e) {
				NetErrorHandler.handleError(e, getActivity());
				// Retrying from the failure view runs as a manual refresh, so an empty result then
				// will not switch tabs.
				mEmptyView.resetAsFailed(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onRefresh(true);
						mEmptyView.resetAsFetching();
					}
				});
			}

			@Override
			public void onComplete() {
				// Stops the pull indicator whether the refresh succeeded or failed.
				mPullRefreshListView.onRefreshComplete();
			}
		});
		addRequestToQueue(mGetMyProductsListReq);
	}

	final void onMore() {
		mGetMyProductsListReq = generateReq();
		mGetMyProductsListReq.setPage(mCurPage + 1).setRequestListener(mGetMoreProductsListReqListener);
		addRequestToQueue(mGetMyProductsListReq);
	}

	/**
	 * 刷新
	 */
	public void onEventMainThread(ProductsRefreshEvent refreshEvent) {
		// Only proprietary lists reload on this event.
		if(productType == MyProductsActivity.PRODUCT_TYPE_PROPRIETARY) {
			onRefresh(false);
		}
	}

	/**
	 * 新增的专营商品插到第一个，编辑过的商品更新其信息
	 */
	public void onEventMainThread(ProductModle productModle){
		if(productType == MyProductsActivity.PRODUCT_TYPE_PROPRIETARY) {
			// New products go to the top only of the on-shelf list. Edits copy price, stock,
			// detail and image into every entry with a matching pId.
			if(productModle.mEditType == 0){
				if(mStatus == STATUS_ON_SHELL){
					mData.add(0, productModle);
					mAdapter.notifyDataSetInvalidated();
				}
			}else{
				for(int i = 0; i < mData.size(); i++){
					if(TextUtils.equals(mData.get(i).pId, productModle.pId)){
						mData.get(i).priceShow = productModle.priceShow;
						mData.get(i).stock = productModle.stock;
						mData.get(i).detail = productModle.detail;
						mData.get(i).img = productModle.img;
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView.
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(StatusChangeEvent statusChangeEvent){
		// Status changes are handled entirely by the adapter.
		mAdapter.refreshStatus(statusChangeEvent);
	}
}
