package com.valsaro.weshop.module.im;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.AutoLoadMoreListView.LoadMoreListView;
import com.handmark.pulltorefresh.library.AutoLoadMoreListView.OnLoadMoreHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.module.login.Badge;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.views.EmptyView;
import com.valsaro.weshop.views.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class C2CMyMessageActivity extends BaseSwipeBackActivity {
	protected AutoLoadMoreListView mPullRefreshListView;
	protected LoadMoreListView mListView;
	protected EmptyView mEmptyView;
	protected MyNoticeAdapter mAdapter;
	private LoadingDialog mLoadingDialog;
	private GetMyMessageRequest mGetMyMessageRequest;
	int mCurrentPage = 1;
	/**
	 * 每一页分多少个
	 */
	private int mPageSize = 20;
	/**
	 * 是否还可以加载更多
	 */
	protected boolean mCanLoadMore = true;
	/**
	 * The adapter is built on this same list, and both listeners append to it directly.
	 */
	List<NoticeItem>mNoticeList= new ArrayList<NoticeItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c2c_my_message_layout);
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setTitle(getString(R.string.title_msg_list));
            mActionBar.setDisplayShowCustomEnabled(true);
            setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
        }
        mPullRefreshListView = (AutoLoadMoreListView) findViewById(R.id.pull_refresh_listview);
        // Pull-to-refresh is off. onRefresh runs only from onCreate and from the retry on the
        // empty view.
        mPullRefreshListView.setMode(Mode.DISABLED);
        mListView = (LoadMoreListView) mPullRefreshListView.getRefreshableView();
        mEmptyView = (EmptyView) findViewById(R.id.empty);
        mEmptyView.resetAsFetching();
        mListView.setEmptyView(mEmptyView);
        mAdapter = new MyNoticeAdapter(this, mNoticeList);
        mListView.setAdapter(mAdapter);
        mListView.setOnLoadMoreHelper(new OnLoadMoreHelper() {

			@Override
			public boolean canLoadMore() {
				return mCanLoadMore;
			}

			@Override
			public void onLoadMore() {
				onMore();
			}
		});
        onRefresh();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Clears the unread notice count each time the screen becomes visible, then hands the
		// badge on the EventBus. Before the badge has been loaded there is nothing to clear.
		Badge badge = WeShopApplication.getApp().getBadge();
		if (badge != null) {
			badge.mNoticeCount=0;
			EventBus.getDefault().post(badge);
		}
	}
	/**
	 * Cancels any unfinished request, refresh or load-more, so only one response can update the
	 * list. It then asks again for page 1.
	 */
	final void onRefresh() {
		if (null != mGetMyMessageRequest && !mGetMyMessageRequest.isFinished) {
			mGetMyMessageRequest.finish();
			mGetMyMessageRequest = null;
		}
		mGetMyMessageRequest = new GetMyMessageRequest();
		mGetMyMessageRequest.setPage(1).setPageSize(mPageSize);
		mGetMyMessageRequest.setRequestListener(mRefreshListener);
		addRequestToQueue(mGetMyMessageRequest);
	}
	/**
	 * Asks for mCurrentPage + 1. mCurrentPage only moves on success, so a failed load-more asks
	 * for the same page again.
	 */
	final void onMore() {
		if (null != mGetMyMessageRequest && !mGetMyMessageRequest.isFinished) {
			mGetMyMessageRequest.finish();
			mGetMyMessageRequest = null;
		}
		mGetMyMessageRequest = new GetMyMessageRequest();
		mGetMyMessageRequest.setPage(mCurrentPage + 1).setPageSize(mPageSize);
		mGetMyMessageRequest.setRequestListener(mMoreListener);
		addRequestToQueue(mGetMyMessageRequest);
	}

	/**
	 * MyNoticeAdapter calls this to stop load-more while older notices are collapsed, and to
	 * restart it when they are expanded.
	 */
	public void setmCanLoadMore(boolean isCanLoadMore) {
		this.mCanLoadMore = isCanLoadMore;
	}

	private ApiRequestListener<C2CMyNoticeList> mRefreshListener = new ApiRequestListener<C2CMyNoticeList>() {

		@Override
		public void onComplete() {
			mPullRefreshListView.onRefreshComplete();
		}

		@Override
		public void onSuccess(C2CMyNoticeList result) {
			mCurrentPage = 1;
			mAdapter.clear();
			// Every item from page 1 is forced to status 1, so the adapter's divider can only fall
			// inside later pages.
			for(NoticeItem item :result.mNoticeList){
				item.mStatus= 1;
			}
			mNoticeList.addAll(result.mNoticeList);
			// More pages exist while the server total exceeds what is loaded. For example, count
			// 45 with 40 loaded means more remain.
			if (result.mCount > mNoticeList.size()) {
				mCanLoadMore = true;
			} else {
				mCanLoadMore = false;
			}
			// An empty page also stops loading, even if count was never reached.
			if(null!=result.mNoticeList&&result.mNoticeList.size()==0){
				mCanLoadMore = false;
			}
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(Exception e) {
			showExceptionMessage(e);
			mEmptyView.setVisibility(View.VISIBLE);
			mEmptyView.resetAsFailed(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onRefresh();
					// The empty view shows the fetching state again while the retry runs.
					mEmptyView.resetAsFetching();
				}
			});
		}
	};
	private ApiRequestListener<C2CMyNoticeList> mMoreListener = new ApiRequestListener<C2CMyNoticeList>() {

		@Override
		public void onComplete() {
			mListView.onLoadMoreCompleted();
		}

		@Override
		public void onSuccess(C2CMyNoticeList result) {
			mCurrentPage++;
			mNoticeList.addAll(result.mNoticeList);
			if (result.mCount > mNoticeList.size()) {
				mCanLoadMore = true;
			} else {
				mCanLoadMore = false;
			}
			
			if(null!=result.mNoticeList&&result.mNoticeList.size()==0){
				mCanLoadMore = false;
			}
		}

		@Override
		public void onError(Exception e) {
			showExceptionMessage(e);
			mListView.onLoadMoreFailed();
		}
	};
}
