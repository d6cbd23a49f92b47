/*
 * Shows the user's withdrawal records as a paged pull-to-refresh list and lets an application be
 * cancelled. A reload fetches page 1 and replaces the shared records list, while scrolling to the
 * bottom fetches the next page and appends to that list. Both paths feed the same adapter and
 * compare the loaded size with the server's total count to decide whether more pages remain. The
 * footer row's visibility also serves as the sign that a load-more call is running. A successful
 * cancel starts a refresh and asks the user manager to refresh its info.
 */
package com.valsaro.weshop.module.withdraw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.views.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class MyWithdrawFragment extends BaseFragment {

	/**
	 * Number of records asked for per page, on both reload and load-more.
	 */
	private static int PAGE_SIZE = 10;

	MyWithdrawAdapter mAdapter;
	List<Withdraw> lists = new ArrayList<Withdraw>();
	private ListView mListView;
	PullToRefreshListView mPullListView;

	EmptyView mEmptyView;

	View mFooterLoadingView; // 加载更多的footer

	/**
	 * Starts true, then each successful response sets it to whether fewer records are loaded than
	 * the server's total.
	 */
	boolean mCanLoadMore = true;

	// 滚动参数
	int mVisibleItemCount;
	/**
	 * Cached from onScroll, because onScrollStateChanged receives no positions.
	 */
	int mFirstVisibleItem;
	int mTotalItemCount;

	/**
	 * Last page loaded; onMore asks for the one after it.
	 */
	int mCurrentPage = 1;

	/**
	 * Holds only the most recent list request, whether reload or load-more, so onDetach can finish
	 * just that one.
	 */
	private GetWithdrawalsListRequest mGetWithdrawRequest;
	private CancelWithdrawalsRequest mCancelRequest;

	private ApiRequestListener<WithdrawList> mRequestListener = new ApiRequestListener<WithdrawList>() {

		@Override
		public void onComplete() {
			mPullListView.onRefreshComplete();
		}

		@Override
		public void onSuccess(WithdrawList result) {
			// A null or empty page shows the empty message and turns load-more off.
			if (result != null && result.mWithdrawList.size() != 0) {
				mCurrentPage = 1;
				lists.clear();
				lists.addAll(result.mWithdrawList);
				mAdapter.addData(lists);
				mAdapter.notifyDataSetChanged();
				// For example, 10 records loaded with count 25 keeps load-more on, and 25 of 25
				// turns it off.
				if (lists.size() < result.count) {
					mCanLoadMore = true;
				} else {
					mCanLoadMore = false;
				}
			} else {
				mEmptyView.resetAsEmpty(R.string.empty_withdraw, -1, null);
				mCanLoadMore = false;
			}
		}

		@Override
		public void onError(Exception e) {
			if (getActivity() != null) {
				((BaseActivity) getActivity()).handleException(e);
			}
			mEmptyView.resetAsFailed(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Retry reloads page 1 and puts the empty view back into its fetching state.
					onReload();
					mEmptyView.resetAsFetching();
				}
			});
		}

	};

	private ApiRequestListener<WithdrawList> mGetMoreListener = new ApiRequestListener<WithdrawList>() {

		@Override
		public void onComplete() {
			// Hiding the footer lets the scroll listener's load-more check pass again.
			mFooterLoadingView.setVisibility(View.GONE);
			mPullListView.onRefreshComplete();
		}

		@Override
		public void onSuccess(WithdrawList result) {
			// Only a successful page advances the counter, so after a failed load-more the next
			// attempt asks for the same page.
			mCurrentPage++;
			lists.addAll(result.mWithdrawList);
			mAdapter.addData(lists);
			mAdapter.notifyDataSetChanged();
			if (lists.size() < result.count) {
				mCanLoadMore = true;
			} else {
				mCanLoadMore = false;
			}

		}

		@Override
		public void onError(Exception e) {
			if (getActivity() != null) {
				((BaseActivity) getActivity()).handleException(e);
			}
		}

	};

	private ApiRequestListener<CommonData> mCancelLinstener = new ApiRequestListener<CommonData>() {

		@Override
		public void onComplete() {

		}

		@Override
		public void onSuccess(CommonData result) {
			if (result.success) {
				AppUtils.showToastRes(R.string.withdraw_record_cancel_success);
				// Showing the refresh indicator makes the pull-to-refresh view call its refresh
				// listener, which reloads page 1 so the cancelled record's new status appears.
				mPullListView.setRefreshing();
				UserInfoManager.getInstance().refreshAllInfo(getActivity());
			} else {
				AppUtils.showToast(result.message);
			}
		}

		@Override
		public void onError(Exception e) {
			((BaseActivity) getActivity()).handleException(e);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_mywithdraw,
				container, false);
		mPullListView = (PullToRefreshListView) mFragmentView
				.findViewById(R.id.lv_withdraw);
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onReload();
					}
				});
		mListView = mPullListView.getRefreshableView();

		mEmptyView = (EmptyView) findViewById(R.id.ev_empty);
		mListView.setEmptyView(mEmptyView);
		mEmptyView.resetAsFetching();

		// The footer stays hidden until onMore shows it.
		mFooterLoadingView = inflater.inflate(R.layout.loading_row, null);
		mFooterLoadingView.setVisibility(View.GONE);
		mListView.addFooterView(mFooterLoadingView);
		mAdapter = new MyWithdrawAdapter(getActivity());
		mAdapter.useFragment(this);
		mListView.setAdapter(mAdapter);

		// Starts the first page load while the empty view shows its fetching state.
		onReload();

		return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Example: first visible 5 with 6 visible and total 11 gives lastPos 11, so
					// the last row, counting the footer, is on screen.
					int lastPos = mFirstVisibleItem + mVisibleItemCount;
					// 列表停在顶部时不加载更多
					if (mCanLoadMore && lastPos == mTotalItemCount
							&& mFirstVisibleItem > 0
							&& mFooterLoadingView.getVisibility() != View.VISIBLE) {
						onMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mVisibleItemCount = visibleItemCount;
				mFirstVisibleItem = firstVisibleItem;
				mTotalItemCount = totalItemCount;
			}
		});

	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mGetWithdrawRequest != null) {
			// Finishes the last list request and the last cancel request made from this fragment.
			mGetWithdrawRequest.finish();
		}
		if (mCancelRequest != null) {
			mCancelRequest.finish();
		}
	}

	// 加载更多
	final void onMore() {
		mFooterLoadingView.setVisibility(View.VISIBLE);
		mGetWithdrawRequest = new GetWithdrawalsListRequest();
		// Asks for the page after the last one loaded, for example page 3 when mCurrentPage is 2.
		mGetWithdrawRequest.setPage(mCurrentPage + 1).setPageSize(PAGE_SIZE);
		mGetWithdrawRequest.setRequestListener(mGetMoreListener);
		WeShopApplication.getApp().getRequestQueue().add(mGetWithdrawRequest);
	}

	// 刷新
	final void onReload() {
		mGetWithdrawRequest = new GetWithdrawalsListRequest();
		mGetWithdrawRequest.setPage(1).setPageSize(PAGE_SIZE);
		mGetWithdrawRequest.setRequestListener(mRequestListener);
		WeShopApplication.getApp().getRequestQueue().add(mGetWithdrawRequest);
	}

	/**
	 * Sends a cancel for the record with this id; the result arrives in mCancelLinstener.
	 */
	public void cancelApply(int wid) {
		mCancelRequest = new CancelWithdrawalsRequest();
		mCancelRequest.setWid(wid);
		mCancelRequest.setRequestListener(mCancelLinstener);
		WeShopApplication.getApp().getRequestQueue().add(mCancelRequest);
	}

}
