/*
 * Lists a seller's refunds page by page: pull-to-refresh reloads the first page, and the list's
 * load-more helper reports mCanLoadMore and forwards to onMore. onRefresh requests page 1, and its
 * listener replaces mData with the refunds from the response. onMore requests mCurrentPage + 1,
 * and its listener appends. Both share one request field, so starting either finishes an
 * unfinished earlier one. mCanLoadMore comes from comparing the server count with the rows held.
 */
package com.valsaro.weshop.module.myincome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.net.request.AbstractApiRequestListener;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.views.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class C2CSellerBalanceRefundFragment extends BaseFragment {

    protected AutoLoadMoreListView.LoadMoreListView mInternalListView;
    protected AutoLoadMoreListView mListView;
    protected EmptyView mEmptyView;

    /**
     * Last page loaded: set to 1 by a refresh and raised by 1 after each successful load-more,
     * even an empty one.
     */
    protected int mCurrentPage;
    protected int mPageSize = 20;

    protected boolean mCanLoadMore;

    protected SellerTradeFeeAdapter mAdapter;

    List<Order> mData = new ArrayList<>();

    protected GetC2CSellerRefundListRequest mGetC2CSellerRefundListRequest;

    private int mStatus;

    public C2CSellerBalanceRefundFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mFragmentView = inflater.inflate(R.layout.fragment_c2c_seller_balance_detail_order, container, false);

        mListView = (AutoLoadMoreListView) mFragmentView.findViewById(R.id.list_view);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                C2CSellerBalanceRefundFragment.this.onRefresh();
            }
        });
        mInternalListView = (AutoLoadMoreListView.LoadMoreListView) mListView.getRefreshableView();
        mInternalListView.setOnLoadMoreHelper(new AutoLoadMoreListView.OnLoadMoreHelper() {
            @Override
            public boolean canLoadMore() {
                return mCanLoadMore;
            }

            @Override
            public void onLoadMore() {
                C2CSellerBalanceRefundFragment.this.onMore();
            }
        });

        mEmptyView = (EmptyView)mFragmentView.findViewById(R.id.emptyView);
        mListView.setEmptyView(mEmptyView);
        // onRefresh here does not touch the empty view, so the fetching state for the first load
        // is set at this point.
        mEmptyView.resetAsFetching();
        mAdapter = new SellerTradeFeeAdapter(getActivity(), mData, "refund");
        mAdapter.setStatusFlag(true);
        mListView.setAdapter(mAdapter);
        onRefresh();

        return mFragmentView;
    }

    protected ApiRequestListener<C2CSellerTradeList> mRefreshListener = new AbstractApiRequestListener<C2CSellerTradeList>() {

        @Override
        public void onComplete() {
            mListView.onRefreshComplete();
        }

        @Override
        public void onSuccess(C2CSellerTradeList data) {
            mCurrentPage = 1;
            mData.clear();

            // A null or empty refund list shows the empty message whatever count the server sent.
            if (data.mRefunds != null && data.mRefunds.size() > 0) {
                mData.addAll(data.mRefunds);
            } else {
                mCanLoadMore = false;
                mEmptyView.resetAsEmpty("没有记录",-1,null);
            }

            // The count check runs on both branches. With a count of 30 and 20 refunds held,
            // load-more turns on; with a count of 0 it stays off.
            if (data.mCount <= mData.size()) {
                mCanLoadMore = false;
            } else {
                mCanLoadMore = true;
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Exception e) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).handleException(e);
            }
            // On a failed refresh mData keeps any rows it had, while the empty view offers a retry
            // that reruns onRefresh and shows the fetching state.
            mEmptyView.resetAsFailed(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onRefresh();
                    mEmptyView.resetAsFetching();
                    
                }
            });
        }
    };

    /**
     * Finishes and drops any unfinished refresh or load-more request so only the newest is held,
     * then asks for page 1. Callers set the empty view's state themselves.
     */
    final void onRefresh() {
        if (mGetC2CSellerRefundListRequest != null && !mGetC2CSellerRefundListRequest.isFinished) {
            mGetC2CSellerRefundListRequest.finish();
            mGetC2CSellerRefundListRequest = null;
        }

        mGetC2CSellerRefundListRequest = new GetC2CSellerRefundListRequest();
        mGetC2CSellerRefundListRequest.setRequestListener(mRefreshListener);
        mGetC2CSellerRefundListRequest.setPage(1).setPageSize(mPageSize);
        addRequestToQueue(mGetC2CSellerRefundListRequest);
    }

    protected ApiRequestListener<C2CSellerTradeList> mMoreListener = new AbstractApiRequestListener<C2CSellerTradeList>() {
        @Override
        public void onComplete() {
            mInternalListView.onLoadMoreCompleted();
        }

        @Override
        public void onSuccess(C2CSellerTradeList result) {
            mCurrentPage++;
            if (result.mRefunds != null && !result.mRefunds.isEmpty()) {
                mData.addAll(result.mRefunds);
                mAdapter.notifyDataSetChanged();
                // Compares the server count with the rows the adapter holds after appending. For
                // example, a count of 45 turns load-more off once the third page brings the total
                // to 45.
                if (result.mCount > mAdapter.getData().size()) {
                    mCanLoadMore = true;
                } else {
                    mCanLoadMore = false;
                }
            } else {
                mCanLoadMore = false;
            }
        }

        @Override
        public void onError(Exception e) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).handleException(e);
            }
            // The page counter is not advanced on error, so the next load-more retries the same
            // page.
            mInternalListView.onLoadMoreFailed();
        }
    };

    protected void onMore() {
        if (mGetC2CSellerRefundListRequest != null && !mGetC2CSellerRefundListRequest.isFinished) {
            mGetC2CSellerRefundListRequest.finish();
            mGetC2CSellerRefundListRequest = null;
        }

        mGetC2CSellerRefundListRequest = new GetC2CSellerRefundListRequest();
        // Refund pages are addressed only by page number and size; no cursor strings are sent.
        mGetC2CSellerRefundListRequest.setPage(mCurrentPage + 1).setPageSize(mPageSize);
        mGetC2CSellerRefundListRequest.setRequestListener(mMoreListener);
        addRequestToQueue(mGetC2CSellerRefundListRequest);
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
