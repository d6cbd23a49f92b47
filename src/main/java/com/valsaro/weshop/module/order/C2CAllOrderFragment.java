/*
 * Shows a paged, pull-to-refresh list of C2C orders filtered by a status read from the fragment
 * arguments. onRefresh asks for page 1 with both max values set to zero and replaces the rows.
 * onMore asks for the next page, sending back the mZyMax and mFxMax values from the last response,
 * and appends. Both methods use the single mC2COrderListRequest slot: starting either one finishes
 * and drops the request already there. mCanLoadMore, worked out from the response's total count
 * against the rows held, decides whether the auto-load footer fetches again.
 */
package com.valsaro.weshop.module.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.weshop.R;
import com.valsaro.weshop.annotation.FieldMarker;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.module.myincome.Order;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.views.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class C2CAllOrderFragment extends BaseFragment {

	public int getOrderStatus() {
		return mStatus;
	}

	/**
	 * The status is stored in the arguments under "status" and read back in onCreate, so the
	 * fragment must be created through this method; otherwise getArguments() returns null there.
	 */
	public static C2CAllOrderFragment newInstance(int status) {
		C2CAllOrderFragment fragment = new C2CAllOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("status", status);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Sent as the page size with every refresh and load-more request.
	 */
	private int PAGE_SIZE = 20;
	/**
	 * An activity result with this code and RESULT_OK reloads the list from page 1.
	 */
	public static final int REQUEST_CODE = 10001;
	@FieldMarker
	AutoLoadMoreListView mPullListView;
	@FieldMarker
	private ListView mListView;
	@FieldMarker
	EmptyView mEmptyView;

	int mStatus;
	/**
	 * Number of the last page appended. Refresh success resets it to 1 and load-more success
	 * increments it, so onMore always asks for mCurrentPage + 1.
	 */
	int mCurrentPage = 1;
	boolean mCanLoadMore = true;

	/**
	 * Copied from every successful response and sent back with load-more requests; a refresh
	 * always sends 0 for both.
	 */
	long mZyMax;
	long mFxMax;
	@FieldMarker
	C2COrderAdapter mAdapter;
	@FieldMarker
	List<Order> mData;

	private C2COrderListRequest mC2COrderListRequest;
	private ApiRequestListener mApiRefreshListener = new ApiRequestListener<OrderList>() {
		@Override
		public void onComplete() {
			mPullListView.onRefreshComplete();
		}

		@Override
		public void onSuccess(OrderList result) {
			// The page reset and the clear happen only on success, so a failed refresh leaves the
			// existing rows on screen.
			mCurrentPage = 1;
			mData.clear();
			mZyMax = result.mZyMax;
			mFxMax = result.mFxMax;
			// mCount is the server's total. When it is zero, statuses 1 to 4 each get their own
			// empty text, and 100 and every other status share the generic one.
			if (result.mCount == 0) {
				mAdapter.notifyDataSetChanged();
				switch (mStatus) {
				case 1:
					mEmptyView.resetAsEmpty(R.string.text_order_no_pay,
							-1, null);
					break;
				case 2:
					mEmptyView.resetAsEmpty(R.string.text_order_no_shipping, -1,
							null);
					break;
				case 3:
					mEmptyView.resetAsEmpty(R.string.text_order_no_receiving, -1,
							null);
					break;
				case 4:
					mEmptyView.resetAsEmpty(R.string.text_order_no_finished, -1,
							null);
					break;
				case 100:
					mEmptyView.resetAsEmpty(R.string.text_order_nothing, -1,
							null);
					break;
				default:
					mEmptyView.resetAsEmpty(R.string.text_order_nothing, -1,
							null);
					break;
				}
			} else {
				mData.addAll(result.mOrders);
				mAdapter.notifyDataSetChanged();
				// Example: with mCount 45, the first page of 20 rows leaves 45 > 20, so loading
				// stays on; once all 45 rows are held the flag turns off.
				if (result.mCount > mData.size()) {
					mCanLoadMore = true;
				} else {
					mCanLoadMore = false;
				}
			}
		}

		@Override
		public void onError(Exception e) {
			if (getActivity() != null) {
				((BaseActivity) getActivity()).handleException(e);
			}
			// The empty view is the list's empty view, so this failure state only shows when no
			// rows are held; its retry refreshes again and switches back to the fetching state.
			mEmptyView.resetAsFailed(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRefresh(mStatus);
					mEmptyView.resetAsFetching();
				}
			});
		}
	};

	private ApiRequestListener mApiMoreListener = new ApiRequestListener<OrderList>() {

		@Override
		public void onComplete() {
			mPullListView.onLoadMoreCompleted();
		}

		@Override
		public void onSuccess(OrderList result) {
			mPullListView.onLoadMoreCompleted();
			// The page count advances even when the page comes back empty, which then turns
			// loading off.
			mCurrentPage++;
			mZyMax = result.mZyMax;
			mFxMax = result.mFxMax;
			if (result.mOrders == null || result.mOrders.isEmpty()) {
				mCanLoadMore = false;
			} else {
				mData.addAll(result.mOrders);
				if (result.mCount > mData.size()) {
					mCanLoadMore = true;
				} else {
					mCanLoadMore = false;
				}

			}
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(Exception e) {
			// A failed load-more leaves mCurrentPage unchanged, so the next attempt asks for the
			// same page again.
			mPullListView.onLoadMoreFailed();
			if (getActivity() != null) {
				((BaseActivity) getActivity()).showExceptionMessage(e);
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStatus = getArguments().getInt("status");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load runs here, after onCreateView has built the views that the listeners
		// update.
		onRefresh(mStatus);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_order_tab, container,
				false);
		initViews();

		return mFragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming also reloads for any non-zero status. On first display this follows the
		// onActivityCreated refresh, which the new request then replaces in the shared slot.
		if (mStatus != 0) {
			onRefresh(mStatus);
		}
	}

	private void initViews() {
		mPullListView = (AutoLoadMoreListView) mFragmentView
				.findViewById(R.id.lv);
		mEmptyView = (EmptyView) mFragmentView.findViewById(R.id.ev);
		mListView = mPullListView.getRefreshableView();
		mListView.setEmptyView(mEmptyView);
		mEmptyView.resetAsFetching();
		// The fragment owns this list and the adapter shares it by reference, so both listeners
		// change mData and then notify the adapter.
		mData = new ArrayList<Order>();
		mAdapter = new C2COrderAdapter(getActivity(), mData);
		mListView.setAdapter(mAdapter);
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						C2CAllOrderFragment.this.onRefresh(mStatus);
					}
				});
		mPullListView
				.setOnLoadMoreHelper(new AutoLoadMoreListView.OnLoadMoreHelper() {
					@Override
					public boolean canLoadMore() {
						return mCanLoadMore;
					}

					@Override
					public void onLoadMore() {
						onMore(mStatus);
					}
				});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity();
		// Cancelled or failed results are ignored whatever the request code.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {

		case REQUEST_CODE:
			onRefresh(mStatus);
			break;
		default:
			break;
		}
	}

	final void onMore(int status) {
		if (mC2COrderListRequest != null) {
			// The dropped request may have been a refresh, so the pull indicator is ended here
			// rather than left spinning.
			mPullListView.onRefreshComplete();
			mC2COrderListRequest.finish();
			mC2COrderListRequest = null;
		}
		mC2COrderListRequest = new C2COrderListRequest();
		// Example: after a refresh mCurrentPage is 1, so this asks for page 2 with the last
		// response's max values.
		mC2COrderListRequest.setPage(mCurrentPage + 1).setStatus(status)
				.setPageSize(PAGE_SIZE).setFxMax(mFxMax)
				.setZyMax(mZyMax);
		mC2COrderListRequest.setRequestListener(mApiMoreListener);
		addRequestToQueue(mC2COrderListRequest);
	}

	final void onRefresh(int status) {
		if (mC2COrderListRequest != null) {
			// Mirrors onMore: a dropped load-more request has its footer ended before page 1 is
			// requested.
			mPullListView.onLoadMoreCompleted();
			mC2COrderListRequest.finish();
			mC2COrderListRequest = null;
		}
		mC2COrderListRequest = new C2COrderListRequest();
		mC2COrderListRequest.setPage(1).setStatus(status).setPageSize(PAGE_SIZE)
				.setFxMax(0L).setZyMax(0L);
		mC2COrderListRequest.setRequestListener(mApiRefreshListener);
		addRequestToQueue(mC2COrderListRequest);
	}
}
