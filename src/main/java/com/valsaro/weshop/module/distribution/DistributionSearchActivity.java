/*
 * Product search screen: the stored search history is shown first, and a submitted keyword (typed
 * with Enter/Search or picked from history) starts a paged query whose results replace the history
 * list. onRefresh fetches page 1 and rebuilds the adapter, while onMore fetches mCurPage + 1 and
 * appends. Both store their request in one field, so starting either finishes the other if it is
 * still running. Responses set mCanLoadMore from has_more, which the auto-load list checks before
 * calling onMore. EventBus events update row status or open a share dialog for a chosen product,
 * between registration in onCreate and unregistration in onDestroy.
 */
package com.valsaro.weshop.module.distribution;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.event.DisProductSelection;
import com.valsaro.weshop.event.LabelValuePair;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.NetErrorHandler;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.views.EmptyView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DistributionSearchActivity extends BaseActivity implements View.OnClickListener {

    EditText mSearchEdt;
    ArrayAdapter mSAdapter;
    ListView history_list;
    AutoLoadMoreListView mPullRefreshListView;
    AutoLoadMoreListView.LoadMoreListView mListView;
    EmptyView mEmptyView;
    DistributionAdapter mAdapter;
    /**
     * Last submitted search text; onRefresh and onMore both send it, so load-more always continues
     * the current search.
     */
    String keyWord = "";
    /**
     * Highest page loaded so far, 1-based; a refresh sets it back to 1 and each load-more success
     * advances it.
     */
    int mCurPage = 1;
    /**
     * Read by the list's load-more helper; true only after a response whose has_more was non-zero.
     */
    boolean mCanLoadMore;
    /**
     * Backing list of the history adapter; it is refilled in place and the adapter notified,
     * instead of building a new adapter.
     */
    List<String> mAutoData = new ArrayList<String>();
    List<DistriSearchModel> mData = new ArrayList<DistriSearchModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution_search);
        initView();
        mPullRefreshListView = (AutoLoadMoreListView) findViewById(R.id.list_purchased_orders);
        mListView = (AutoLoadMoreListView.LoadMoreListView) mPullRefreshListView.getRefreshableView();
        mEmptyView = (EmptyView) findViewById(R.id.ev_empty);
        mListView.setEmptyView(mEmptyView);
        // The empty view starts blank and is switched to the fetching state when a search is
        // submitted.
        mEmptyView.resetAsEmpty("", -1, null);
        mAdapter = new DistributionAdapter(this);
        mAdapter.setIsSearch(true);

        // Pull-to-refresh reruns the current keyword from page 1.
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                DistributionSearchActivity.this.onRefresh();
            }
        });

        mPullRefreshListView.setOnLoadMoreHelper(new AutoLoadMoreListView.OnLoadMoreHelper() {

            @Override
            public boolean canLoadMore() {
                return mCanLoadMore;
            }

            @Override
            public void onLoadMore() {
                onMore();
            }
        });
        mListView.setAdapter(mAdapter);

        // The results list and empty view start hidden, so only the history list shows until the
        // first search succeeds.
        mEmptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mPullRefreshListView.setVisibility(View.GONE);
        // The onEventMainThread methods receive events only between this call and the unregister
        // call in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        history_list = (ListView) findViewById(R.id.history_list);
        mSearchEdt = (EditText) findViewById(R.id.edt_search);
        SearchHistory searchhis = PreferenceUtils.getSearchHistory(this);
        // Stored history is copied into mAutoData; when none is stored, the history list stays
        // hidden.
        if (searchhis != null && searchhis.mHistory != null) {
            mAutoData.addAll(searchhis.mHistory);
            history_list.setVisibility(View.VISIBLE);
        } else {
            history_list.setVisibility(View.GONE);
        }
        mSAdapter = new ArrayAdapter<String>(this, R.layout.item_search_auto, R.id.txt_search, mAutoData);
        history_list.setAdapter(mSAdapter);
        history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's text becomes the keyword and a page-1 search starts, the same
                // way pressing Enter does.
                TextView search = (TextView) view.findViewById(R.id.txt_search);
                mSearchEdt.setText(search.getText().toString());
                AppUtils.toggleSoftKeyboard(DistributionSearchActivity.this);
                keyWord = mSearchEdt.getText().toString();
                mEmptyView.resetAsFetching();
                onRefresh();
            }
        });
        mSearchEdt.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean bResult = false;
                if (mSearchEdt.isFocused()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            // Blank or whitespace-only input is ignored and the event is not
                            // consumed; only the check trims, so the keyword keeps any surrounding
                            // spaces.
                            if (mSearchEdt.getText().toString().trim().length() > 0) {
                                AppUtils.toggleSoftKeyboard(DistributionSearchActivity.this);
                                keyWord = mSearchEdt.getText().toString();
                                mEmptyView.resetAsFetching();
                                MobclickAgent.onEvent(WeShopApplication.getApp(), "kAgentsearch");
                                onRefresh();
                                // Returning true consumes the key; every other key falls through
                                // to the EditText.
                                bResult = true;
                            }
                        }
                    } else {
                        // Any event that is not a key-down, such as the key-up after each press,
                        // reloads history and switches back to the history list; results show
                        // again only when a refresh succeeds.
                        SearchHistory searchhis = PreferenceUtils.getSearchHistory(DistributionSearchActivity.this);
                        if (searchhis != null && searchhis.mHistory != null) {
                            mAutoData.clear();
                            mAutoData.addAll(searchhis.mHistory);
                            mSAdapter.notifyDataSetChanged();
                        }
                        mPullRefreshListView.setVisibility(View.GONE);
                        history_list.setVisibility(View.VISIBLE);
                    }
                }
                return bResult;
            }
        });
        findViewById(R.id.backBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBtn:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    /**
     * Starts a fresh page-1 search of 30 items; an unfinished refresh or load-more is finished
     * first, because both use mGetDistributionReq.
     */
    final void onRefresh() {
        if (mGetDistributionReq != null && !mGetDistributionReq.isFinished)
            mGetDistributionReq.finish();

        mGetDistributionReq = new GetDistributionRequest();
        mGetDistributionReq.setKeyword(keyWord).setPage(1).setPageSize(30)
                .setRequestListener(mGetDistributionReqListener);
        addRequestToQueue(mGetDistributionReq);
    }

    /**
     * Asks for the page after mCurPage with the same keyword and size. For example, after page 1
     * with has_more 1 this requests page 2, and mCurPage becomes 2 when it succeeds.
     */
    final void onMore() {
        if (mGetDistributionReq != null && !mGetDistributionReq.isFinished)
            mGetDistributionReq.finish();

        mGetDistributionReq = new GetDistributionRequest();
        mGetDistributionReq.setKeyword(keyWord).setPage(mCurPage + 1).setPageSize(30)
                .setRequestListener(mGetMoreDistributionReqListener);
        addRequestToQueue(mGetDistributionReq);
    }

    private GetDistributionRequest mGetDistributionReq;
    /**
     * Handles page-1 responses: completion stops the pull-to-refresh indicator, and success
     * rebuilds the list.
     */
    private ApiRequestListener mGetDistributionReqListener = new ApiRequestListener<DisProductList>() {

        @Override
        public void onComplete() {
            mPullRefreshListView.onRefreshComplete();
        }

        @Override
        public void onSuccess(DisProductList result) {
            // Only non-empty keywords are saved to history, and only after a successful response.
            if (!TextUtils.isEmpty(keyWord))
                PreferenceUtils.addSearchHistory(DistributionSearchActivity.this,
                        keyWord);

            mPullRefreshListView.setVisibility(View.VISIBLE);
            history_list.setVisibility(View.GONE);

            // Resetting the page and clearing the adapter before appending makes a refresh replace
            // earlier results instead of extending them.
            mCurPage = 1;
            mAdapter.clear();
            if (result == null) {
                mAdapter.notifyDataSetChanged();
                mEmptyView.reset(R.drawable.ic_error_no_distri, -1, -1, -1, null);
            } else {
                if (result.products != null && !result.products.isEmpty()) {
                    // has_more 0 stops auto-loading; any other value enables it.
                    if (result.mHasMore == 0) {
                        mCanLoadMore = false;
                    } else {
                        mCanLoadMore = true;
                    }
                    mAdapter.append(result.products);
                } else {
                    // An empty product list leaves the adapter cleared and shows the no-results
                    // image.
                    mEmptyView.reset(R.drawable.ic_error_no_distri, -1, -1, -1, null);
                }
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(Exception e) {
            NetErrorHandler.handleError(e, DistributionSearchActivity.this);
            // The retry action reruns the page-1 search and shows the fetching state.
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
     * Handles load-more responses; each path tells the list's load-more footer whether it
     * completed or failed.
     */
    private ApiRequestListener mGetMoreDistributionReqListener = new ApiRequestListener<DisProductList>() {

        @Override
        public void onComplete() {

        }

        @Override
        public void onSuccess(DisProductList result) {
            // The counter advances on any success, even with a null body, so the next request asks
            // for the following page.
            mCurPage++;
            if (result == null) {
                mCanLoadMore = false;
                mListView.onLoadMoreCompleted();
                return;
            }
            if (result.products != null && !result.products.isEmpty())
                mAdapter.append(result.products);

            mAdapter.notifyDataSetChanged();

            if (result.mHasMore == 0) {
                mCanLoadMore = false;
            } else {
                mCanLoadMore = true;
            }
            mListView.onLoadMoreCompleted();
        }

        @Override
        public void onError(Exception e) {
            NetErrorHandler.handleError(e, DistributionSearchActivity.this);
            // mCurPage is left unchanged here, so a later load-more asks for the same page again.
            mListView.onLoadMoreFailed();
        }
    };

    public void onEventMainThread(LabelValuePair event) {
        mAdapter.refreshStatus(event);
    }

    private DisProduct mShareProduct;

    public void onEventMainThread(DisProductSelection event) {
        // Only a selected, non-null product opens the share dialog; it is kept in mShareProduct
        // for when a platform is picked.
        if (event != null && event.selected && event.product != null) {
            mShareProduct = event.product;
            showShareDialog(this, "");
        }
    }

    @Override
    public void onShareDialogClick(int id) {
        super.onShareDialogClick(id);
        // Shares the remembered product's title, a detail link carrying its sId, and its image URL
        // with a 100x100 suffix appended.
        if (mShareProduct != null) {
            shareToPlatform(id, mShareProduct.title,
                    "http://m.shop.example/product/detail_v1.html?id=" + mShareProduct.sId + "&type=fx",
                    mShareProduct.img + "!100x100.jpg", "喜欢的好货岂能独享", "喜欢的好货岂能独享~", 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
