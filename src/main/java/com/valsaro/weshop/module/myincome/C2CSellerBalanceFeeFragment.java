/*
 * Lists a seller's trades page by page: pull-to-refresh reloads the first page, and the list's
 * load-more helper reports mCanLoadMore and forwards to onMore. onRefresh requests page 1, and its
 * listener replaces mData and stores two cursor strings from the response. onMore requests the
 * next page with those cursors, and its listener appends. Both paths share one request field, so
 * starting either finishes an unfinished earlier one. mData is the list given to the adapter, and
 * every change to it is followed by notifyDataSetChanged.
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

public class C2CSellerBalanceFeeFragment extends BaseFragment {

    protected AutoLoadMoreListView.LoadMoreListView mInternalListView;
    protected AutoLoadMoreListView mListView;
    protected EmptyView mEmptyView;

    /**
     * Last page loaded: a refresh sets it to 1 and each successful load-more adds 1, so the next
     * request asks for mCurrentPage + 1.
     */
    protected int mCurrentPage;
    protected int mPageSize = 20;

    protected boolean mCanLoadMore;

    protected SellerTradeFeeAdapter mAdapter;

    List<Order> mData = new ArrayList<>();;

    protected GetC2CSellerTradeListRequest mC2CSellerTradeRequest;

    private int mStatus;

    /**
     * Cursor strings copied from the response's mFXPMax and mZYPMax and sent back only on
     * load-more requests; they start as "0" for each new view.
     */
    String mFXMax,mZYMax;

    public C2CSellerBalanceFeeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mFragmentView = inflater.inflate(R.layout.fragment_c2c_seller_balance_detail_order, container, false);

        mListView = (AutoLoadMoreListView) mFragmentView.findViewById(R.id.list_view);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                C2CSellerBalanceFeeFragment.this.onRefresh();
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
                C2CSellerBalanceFeeFragment.this.onMore();
            }
        });

        mEmptyView = (EmptyView)mFragmentView.findViewById(R.id.emptyView);
        mListView.setEmptyView(mEmptyView);
        mAdapter = new SellerTradeFeeAdapter(getActivity(), mData, "balance_fee");
        mListView.setAdapter(mAdapter);
        mZYMax = "0";
        mFXMax = "0";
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
            // A refresh always restarts paging at page 1 and drops the rows loaded before.
            mCurrentPage = 1;
            mData.clear();
            // With a count of zero the empty view is shown and load-more is turned off. The cursors
            // keep their earlier values.
            if (data.mCount == 0) {
                mCanLoadMore = false;
                mAdapter.notifyDataSetChanged();
                mEmptyView.resetAsEmpty("没有记录",-1,null);
            } else {
                if (data.mTradeList != null && data.mTradeList.size() > 0) {
                    mData.addAll(data.mTradeList);
                } else {
                    mCanLoadMore = false;
                }
                mFXMax = data.mFXPMax;
                mZYMax = data.mZYPMax;
                // Load-more stays on while the server count exceeds the rows held. For a count of
                // 45 with pages of 20, it is on after 20 and 40 rows and off once 45 are held.
                if (data.mCount <= mData.size()) {
                    mCanLoadMore = false;
                } else {
                    mCanLoadMore = true;
                }
                
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(Exception e) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).handleException(e);
            }
            
            // The failed state gives the empty view a retry handler that calls onRefresh.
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
     * Finishes and drops an unfinished refresh or load-more request before building the new one,
     * so the field only holds the latest request. The first page is asked for without the cursor
     * strings.
     */
    final void onRefresh() {
        if (mC2CSellerTradeRequest != null && !mC2CSellerTradeRequest.isFinished) {
            mC2CSellerTradeRequest.finish();
            mC2CSellerTradeRequest = null;
        }

        mC2CSellerTradeRequest = new GetC2CSellerTradeListRequest();
        mC2CSellerTradeRequest.setRequestListener(mRefreshListener);
        mC2CSellerTradeRequest.setPage(1).setPageSize(mPageSize);
        addRequestToQueue(mC2CSellerTradeRequest);
        mEmptyView.resetAsFetching();
    }

    protected ApiRequestListener<C2CSellerTradeList> mMoreListener = new AbstractApiRequestListener<C2CSellerTradeList>() {
        @Override
        public void onComplete() {
            mInternalListView.onLoadMoreCompleted();
        }

        @Override
        public void onSuccess(C2CSellerTradeList result) {
            // The page counter advances even when the page comes back empty; load-more is then
            // switched off.
            mCurrentPage++;

            if (result.mTradeList != null && !result.mTradeList.isEmpty()) {
                mData.addAll(result.mTradeList);
                mAdapter.notifyDataSetChanged();
                mFXMax = result.mFXPMax;
                mZYMax = result.mZYPMax;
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
            // mCurrentPage is left alone on error, so a retried load-more asks for the same page
            // again.
            mInternalListView.onLoadMoreFailed();
        }
    };

    protected void onMore() {
        if (mC2CSellerTradeRequest != null && !mC2CSellerTradeRequest.isFinished) {
            mC2CSellerTradeRequest.finish();
            mC2CSellerTradeRequest = null;
        }

        mC2CSellerTradeRequest = new GetC2CSellerTradeListRequest();
        // After a refresh mCurrentPage is 1, so this asks for page 2 with pages of 20 and the
        // cursors from the latest successful response.
        mC2CSellerTradeRequest.setPage(mCurrentPage + 1).setPageSize(mPageSize).setZYProductMax(mZYMax).setFXProductMax(mFXMax);
        mC2CSellerTradeRequest.setRequestListener(mMoreListener);
        addRequestToQueue(mC2CSellerTradeRequest);
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
