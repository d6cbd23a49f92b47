/*
 * Shows a paged, pull-to-refresh list of withdrawal records in C2CWithdrawRecordAdapter, with an
 * empty view for the no-data and failed states. onReload fetches page 1 and its listener replaces
 * the shared list. The load-more helper reads mCanLoadMore, and onMore fetches the page after
 * mCurrentPage, which its listener appends. Each successful response recomputes mCanLoadMore by
 * comparing the loaded row count with the server's total. The first reload starts in onCreateView,
 * and onDetach finishes the most recently created request.
 */
package com.valsaro.weshop.module.myincome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.AutoLoadMoreListView.LoadMoreListView;
import com.handmark.pulltorefresh.library.AutoLoadMoreListView.OnLoadMoreHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.module.withdraw.GetWithdrawalsListRequest;
import com.valsaro.weshop.module.withdraw.Withdraw;
import com.valsaro.weshop.module.withdraw.WithdrawList;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.views.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class C2CWithdrawRecordFragment extends BaseFragment {

    /**
     * Page size sent with every request; it decides how many rows each page adds.
     */
    private static int PAGE_SIZE = 10;

    /**
     * The adapter wraps this same list instance, so the listeners change it in place and then call
     * notifyDataSetChanged.
     */
    List<Withdraw> lists = new ArrayList<Withdraw>();

    C2CWithdrawRecordAdapter mAdapter;

    EmptyView mEmptyView;

    View mFooterLoadingView;

    AutoLoadMoreListView mListView;

    /**
     * Holds whichever request was created last, reload or load-more; onDetach finishes only that
     * one.
     */
    private GetWithdrawalsListRequest mGetWithdrawRequest;

    private LoadMoreListView mPullListView;

    private int mFirstVisibleItem;

    private int mVisibleItemCount;

    private int mTotalItemCount;

    /**
     * Read by the load-more helper; each successful response sets it by comparing the loaded row
     * count with the server's count.
     */
    boolean mCanLoadMore = true;

    /**
     * Last page merged into lists; a successful reload sets it to 1 and a successful load-more
     * adds one.
     */
    int mCurrentPage = 1; //初始为第一页

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.c2c_fragment_withdraw_record, container, false);

        mListView = (AutoLoadMoreListView) mFragmentView.findViewById(R.id.pull_listview);
        // Pulling the list down reloads from page 1.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onReload();
            }
        });

        mPullListView = (LoadMoreListView) mListView.getRefreshableView();
        mPullListView.setOnLoadMoreHelper(new OnLoadMoreHelper() {
            @Override public boolean canLoadMore() {
                return mCanLoadMore;
            }

            @Override public void onLoadMore() {
                onMore();

            }
        });

        // The loading footer starts hidden; onMore shows it and the load-more listener hides it
        // when that request completes.
        mFooterLoadingView = inflater.inflate(R.layout.loading_row, null);
        mFooterLoadingView.setVisibility(View.GONE);
        mPullListView.addFooterView(mFooterLoadingView);

        mEmptyView = (EmptyView) mFragmentView.findViewById(R.id.empty_view);
        mListView.setEmptyView(mEmptyView);

        mAdapter = new C2CWithdrawRecordAdapter(getActivity(), lists);
        mListView.setAdapter(mAdapter);

        // The first page is requested as soon as the view exists.
        onReload();

        return mFragmentView;
    }

    final void onMore() {
        mFooterLoadingView.setVisibility(View.VISIBLE);
        // Asks for mCurrentPage + 1 without changing mCurrentPage; the counter moves only when
        // that page arrives, so after a failure the same page is asked for again.
        mGetWithdrawRequest = new GetWithdrawalsListRequest();
        mGetWithdrawRequest.setPage(mCurrentPage + 1).setPageSize(PAGE_SIZE);
        mGetWithdrawRequest.setRequestListener(mGetMoreListener);
        WeShopApplication.getApp().getRequestQueue().add(mGetWithdrawRequest);
    }

    /**
     * Always asks for page 1, and its listener replaces the list rather than appending to it.
     */
    final void onReload() {
        mGetWithdrawRequest = new GetWithdrawalsListRequest();
        mGetWithdrawRequest.setPage(1).setPageSize(PAGE_SIZE);
        mGetWithdrawRequest.setRequestListener(mRequestListener);
        WeShopApplication.getApp().getRequestQueue().add(mGetWithdrawRequest);
    }

    private ApiRequestListener<WithdrawList> mRequestListener = new ApiRequestListener<WithdrawList>() {

        @Override
        public void onSuccess(WithdrawList result) {
            // A null or empty first page shows the empty state and stops further loading,
            // returning before lists or mCurrentPage change.
            if (result == null || result.mWithdrawList.size() == 0) {
                //load no data
                mEmptyView.resetAsEmpty(R.string.empty_c2c_withdraw_record, -1, null);
                mCanLoadMore = false;
                return;
            }
            mCurrentPage = 1;
            lists.clear();
            lists.addAll(result.mWithdrawList);
            mAdapter.notifyDataSetChanged();
            // With count 23 and page size 10, 10 rows after a reload keep loading on, 20 rows
            // after page 2 still do, and 23 rows after page 3 turn it off.
            if (lists.size() < result.count) {
                mCanLoadMore = true;
            } else {
                mCanLoadMore = false;
            }
        }

        @Override
        public void onError(Exception e) {
            // The error goes to the host activity only while the fragment is attached; the empty
            // view then offers a retry that reloads and shows the fetching state.
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).handleException(e);
            }

            mEmptyView.resetAsFailed(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    onReload();
                    mEmptyView.resetAsFetching();
                }
            });
        }

        @Override
        public void onComplete() {
            // Ends the pull-to-refresh indicator when the reload request completes.
            mListView.onRefreshComplete();
        }
    };

    private ApiRequestListener<WithdrawList> mGetMoreListener = new ApiRequestListener<WithdrawList>() {

        @Override
        public void onSuccess(WithdrawList result) {
            mCurrentPage++;
            // New rows go after the ones already shown, so the list keeps server order across
            // pages.
            lists.addAll(result.mWithdrawList);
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

        @Override
        public void onComplete() {
            mFooterLoadingView.setVisibility(View.GONE);
            mListView.onRefreshComplete();
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        if (mGetWithdrawRequest != null) {
            mGetWithdrawRequest.finish();
        }
    }


}
