/*
 * Shows a seller's paged refund list filtered by one refund type, with pull-to-refresh and
 * automatic load-more. Both paths build a C2CGetSellerRefundMangerRequest in one shared field, so
 * starting either finishes any unfinished request first. Refresh loads page 1 and replaces mData;
 * load-more asks for mCurrentPage + 1 and appends. Each listener's onSuccess sets mCanLoadMore
 * from the server's total count, and the list's load-more helper reads that flag before calling
 * onMore. The empty view serves as the loading, empty and retry state.
 */
package com.valsaro.weshop.module.refund;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.AutoLoadMoreListView.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.net.request.AbstractApiRequestListener;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.views.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class C2CAfterSaleManagerFragment extends BaseFragment {

    /**
     * Sent as the refund_type filter; setStatus must be called before onCreateView, because the
     * first load starts there.
     */
    private int mStatus;

    protected EmptyView mEmptyView;
    protected AutoLoadMoreListView mListView;
    protected LoadMoreListView mInternalListView;

    /**
     * Holds the latest request from either path; a new one finishes and replaces any that is still
     * unfinished.
     */
    protected C2CGetSellerRefundMangerRequest mC2CGetSellerRefundRequest;

    protected SellerRefundManagerAdapter mAdapter;
    List<SellerRefundItem> mData = new ArrayList<SellerRefundItem>();
    /**
     * Gates automatic load-more; it is recomputed after every successful page.
     */
    protected boolean mCanLoadMore;
    protected int mPageSize = 20;
    /**
     * Last page merged into mData, counted from 1.
     */
    protected int mCurrentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_c2c_refund_manager,
                container, false);

        mListView = (AutoLoadMoreListView) mFragmentView
                .findViewById(R.id.listview);

        mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                C2CAfterSaleManagerFragment.this.onRefresh();
            }
        });

        mInternalListView = (LoadMoreListView) mListView.getRefreshableView();
        mInternalListView
                .setOnLoadMoreHelper(new AutoLoadMoreListView.OnLoadMoreHelper() {

                    @Override
                    public boolean canLoadMore() {
                        // The list reads this before it triggers onLoadMore, so false stops
                        // further page requests.
                        return mCanLoadMore;
                    }

                    @Override
                    public void onLoadMore() {
                        onMore();
                    }

                });
       

        mEmptyView = (EmptyView) mFragmentView.findViewById(R.id.emptyview);
        mListView.setEmptyView(mEmptyView);
        mEmptyView.resetAsFetching();
        
        mAdapter = new SellerRefundManagerAdapter(getActivity(), mData);
        mListView.setAdapter(mAdapter);

        // The first load runs as soon as the views are wired, using whatever mStatus holds at this
        // point.
        onRefresh();

        return mFragmentView;
    }

    final void onRefresh() {
        // Any unfinished request, including a pending load-more, is finished before the new page-1
        // request replaces it.
        if (mC2CGetSellerRefundRequest != null
                && !mC2CGetSellerRefundRequest.isFinished) {
            mC2CGetSellerRefundRequest.finish();
            mC2CGetSellerRefundRequest = null;
        }
        mC2CGetSellerRefundRequest = new C2CGetSellerRefundMangerRequest();
        mC2CGetSellerRefundRequest.setPage(1).setPageSize(mPageSize)
                .setRefundType(mStatus);
        mC2CGetSellerRefundRequest.setRequestListener(mRefreshListener);
        addRequestToQueue(mC2CGetSellerRefundRequest);
    }

    protected void onMore() {
        if (mC2CGetSellerRefundRequest != null
                && !mC2CGetSellerRefundRequest.isFinished) {
            mC2CGetSellerRefundRequest.finish();
            mC2CGetSellerRefundRequest = null;
        }
        mC2CGetSellerRefundRequest = new C2CGetSellerRefundMangerRequest();
        // Asks for the page after the last one merged, e.g. page 3 when mCurrentPage is 2, with
        // the same size and type filter as refresh.
        mC2CGetSellerRefundRequest.setPage(mCurrentPage + 1)
                .setPageSize(mPageSize).setRefundType(mStatus);
        mC2CGetSellerRefundRequest.setRequestListener(mMoreListener);
        addRequestToQueue(mC2CGetSellerRefundRequest);
    }

    protected ApiRequestListener<SellerRefundList> mRefreshListener = new AbstractApiRequestListener<SellerRefundList>() {

        @Override
        public void onComplete() {
            mListView.onRefreshComplete();
        }

        @Override
        public void onSuccess(SellerRefundList result) {
            // A refresh always restarts paging at page 1 and drops the rows loaded before it.
            mCurrentPage = 1;
            mData.clear();
            if (result.mRefundList != null && result.mRefundList.size() > 0) {
                mData.addAll(result.mRefundList);
            } else {
                // An empty first page switches the empty view, which the list shows when it has no
                // rows, to its empty-state message.
                mEmptyView.resetAsEmpty("没有记录", -1, null);
                mCanLoadMore = false;
            }
            // Compares the total count with the rows held: with mCount 45 and 20 rows, more pages
            // remain; after pages 2 and 3 bring the total to 45 rows, loading stops.
            if (result.mCount <= mData.size()) {
                mCanLoadMore = false;
            } else {
                mCanLoadMore = true;
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Exception e) {
            Activity activity = getActivity();
            if (activity != null) {
                ((BaseActivity) activity).handleException(e);
            }
            // The empty view becomes a retry control that reruns the refresh and shows the
            // fetching state again.
            mEmptyView.resetAsFailed(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onRefresh();
                    mEmptyView.resetAsFetching();
                }
            });
        }
    };

    protected ApiRequestListener<SellerRefundList> mMoreListener = new AbstractApiRequestListener<SellerRefundList>() {

        @Override
        public void onComplete() {
            mInternalListView.onLoadMoreCompleted();

        }

        @Override
        public void onSuccess(SellerRefundList result) {
            // The page number advances even when the page comes back empty.
            mCurrentPage += 1;
            if (result.mRefundList != null && !result.mRefundList.isEmpty()) {
                mData.addAll(result.mRefundList);
                mAdapter.notifyDataSetChanged();
                // Compared against the adapter's item count rather than against mData directly.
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
            Activity activity = getActivity();
            if (activity != null) {
                ((BaseActivity) activity).handleException(e);
            }
            // Tells the list the load-more failed; mCanLoadMore and mCurrentPage stay as they
            // were, so the next attempt asks for the same page.
            mInternalListView.onLoadMoreFailed();
        }
    };

    public void setStatus(int status) {
        mStatus = status;
    }

}
