/*
 * Lets the user pick a tag of one kind, chosen by the "tag_type" extra: 0 for descriptions, 1 for
 * brands, 2 for people. It shows past picks from TagDao in a list header and pages search results
 * from SearchTagRequest into the matching adapter as the keyword changes. The chosen id and name
 * go back to the caller. onCreate reads the extras, then initView wires the views and loads
 * history before the first onRefresh. From then on the text watcher sets keyword and refreshes,
 * and the two ApiRequestListener fields feed replies into processResult. Every pick from search,
 * history or the add-new row ends in setTagResult, which sets the result and finishes the
 * activity.
 */
package com.valsaro.weshop.module.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.ImageSuffix;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.db.TagDao;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.views.C2CAuthView;
import com.valsaro.weshop.views.CircleImageView;
import com.valsaro.weshop.views.EmptyView;
import com.valsaro.weshop.views.LineWrapLayout;

import java.util.ArrayList;
import java.util.List;

public class C2CAddTagActivity extends BaseActivity {
    /**
     * Sent as the page size of every request; processResult then compares the server's mCount with
     * the rows already held to decide whether more pages remain.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * At most one request is referenced here: onRefresh and onMore each finish and drop the
     * previous one before queuing a new one.
     */
    private SearchTagRequest mGetTagRequest;

    TextView mAddNewTag;
    LinearLayout mLLAddNewTag;
    EmptyView mEmptyView;
    ImageView mIvClear;
    TextView mRemainder;
    AutoLoadMoreListView mPullListView;
    EditText mTagContent;
    LinearLayout mLlHistory;

    ListView mListView;

    private ImageView mBack;
    private TextView mTvAddNewTag;

    private View mHeadView;
    private LineWrapLayout mHistoryContainer;
    private TextView mTvContent;
    private LinearLayout mHistoryPeopleContainer;

    /**
     * Set once in onCreate and read by every switch in this class to choose a list, an adapter and
     * a TagDao table. Values other than 0 to 2 fall into the empty default branches.
     */
    int type;
    /**
     * Last page shown. Refresh success resets it to 1, more success adds one, and onMore always
     * asks for this value plus one.
     */
    int mCurrentPage = 1;
    /**
     * Polled by the auto-load helper in initView; processResult recomputes it after each reply.
     */
    boolean mCanLoadMore = true;
    long mLastRefreshTime;
    /**
     * Trimmed text of the edit box. It starts empty, so the first onRefresh sends an empty
     * keyword, except for people tags, which send nothing.
     */
    String keyword = "";
    private List<TagItem.DesInfo> desInfos;
    private List<TagItem.BrandInfo> brandInfos;
    private List<TagItem.UserInfo> userInfos;
    private TagDesAdapter mTagDesAdapter;
    private TagBrandAdapter mTagBrandAdapter;
    private TagPeopleAdapter mTagPeopleAdapter;
    /**
     * Defaults to 1 from the "pic_filter" extra; setTagResult uses it to choose which set of
     * result extras to write.
     */
    public int mFromPicFilter =1;

    private LinearLayout mClearHistory;
    private RelativeLayout mRlHotTag;
    private LinearLayout mHotTagTitle;

    private TagDao mBeibeiDB;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tag);

        Intent intent = getIntent();
        type = intent.getIntExtra("tag_type", 0);
        mFromPicFilter = intent.getIntExtra("pic_filter", 1);
        mBeibeiDB = new TagDao(this);

        // initView must run first: onRefresh touches mEmptyView and mHotTagTitle, and replies need
        // the adapter that initAdapter creates.
        initView();
        onRefresh();
    }

    /**
     * History rows for the current type, filled by loadHistoryResult; only the list for type is
     * ever loaded.
     */
    private List<TagItem.DesInfo> DBDesResult;
    private List<TagItem.BrandInfo> DBBrandResult;
    private List<TagItem.UserInfo> DBUserResult;
    /**
     * True when the current type has no history; the text watcher reads it before showing the
     * history section again.
     */
    boolean isDBDataEmpty = false;

    /**
     * 处理搜索到的标签
     *
     * @param isRefresh 是否为刷新数据，否则为加载更多
     */
    final void processResult(TagItem tagItem, boolean isRefresh) {
        // Set when the reply carried no items for this type; only the hot-tag title depends on it.
        boolean noResult = false;
        switch (type) {
            case 0:
                if (isRefresh) desInfos.clear();
                if (tagItem.mTags.isEmpty()) noResult = true;
                else desInfos.addAll(tagItem.mTags);
                mTagDesAdapter.notifyDataSetChanged();
                // mCount is compared with the rows now held. With mCount 45, after page 1 holds 20
                // rows more is allowed; after page 3 holds 45 rows, 45 <= 45 stops loading.
                mCanLoadMore = !(tagItem.mCount <= desInfos.size());
                break;
            case 1:
                if (isRefresh) brandInfos.clear();
                if (tagItem.mBrands.isEmpty()) noResult = true;
                else brandInfos.addAll(tagItem.mBrands);
                mCanLoadMore = !(tagItem.mCount <= brandInfos.size());
                mTagBrandAdapter.notifyDataSetChanged();
                break;
            case 2:
                if (isRefresh) userInfos.clear();
                if(tagItem.mUsers.isEmpty()) noResult =true;
                else {
                    if(isRefresh) userInfos.clear();
                    userInfos.addAll(tagItem.mUsers);
                }
                mTagPeopleAdapter.notifyDataSetChanged();
                mCanLoadMore = !(tagItem.mCount <= userInfos.size());
                break;
            default:
                break;
        }

        // An empty keyword means the rows are the unfiltered list, so its title shows only when
        // rows came back. With a keyword the title is hidden. The empty view is hidden in both
        // cases.
        if (keyword.isEmpty()){
            if(noResult) mHotTagTitle.setVisibility(View.GONE);
            else mHotTagTitle.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
        else{
            mEmptyView.setVisibility(View.GONE);
            mHotTagTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Each adapter wraps the same list object that processResult mutates, so notifyDataSetChanged
     * is enough to show new rows. A list is created only if it is still null.
     */
    private void initAdapter(){
        switch (type) {
            case 0:
                if(desInfos == null) this.desInfos = new ArrayList<TagItem.DesInfo>();
                mTagDesAdapter = new TagDesAdapter(this,desInfos);
                mListView.setAdapter(mTagDesAdapter);
                break;
            case 1:
                if(brandInfos == null) this.brandInfos = new ArrayList<TagItem.BrandInfo>();
                mTagBrandAdapter = new TagBrandAdapter(this,brandInfos);
                mListView.setAdapter(mTagBrandAdapter);
                break;
            case 2:
                if(userInfos == null) this.userInfos = new ArrayList<TagItem.UserInfo>();
                mTagPeopleAdapter = new TagPeopleAdapter(this,userInfos);
                mListView.setAdapter(mTagPeopleAdapter);
                break;
            default:
                break;
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions count the history header added in initView, so it is subtracted.
                // With one header, a tap at position 3 selects index 2 of the result list.
                setResultFromSearch(position - mListView.getHeaderViewsCount());
            }
        });
    }

    /**
     * Must run before setHistoryResult, which dereferences the list loaded here for the current
     * type.
     */
    private void loadHistoryResult(){
        switch (type) {
            case 0:
                DBDesResult = mBeibeiDB.loadDesInfos();
                break;
            case 1:
                DBBrandResult = mBeibeiDB.loadBrandInfos();
                break;
            case 2:
                DBUserResult = mBeibeiDB.loadUserInfos();
                break;
            default:
                break;
        }
    }

    private void setHistoryResult(){
        switch (type) {
            case 0:
                mHistoryContainer.setDes(DBDesResult);
                isDBDataEmpty = DBDesResult.isEmpty();
                break;
            case 1:
                mHistoryContainer.setBrand(DBBrandResult);
                isDBDataEmpty = DBBrandResult.isEmpty();
                break;
            case 2:
                // People history is built row by row rather than through LineWrapLayout. Each
                // row's tag is its index, so the click handler can map back into DBUserResult.
                isDBDataEmpty = DBUserResult.isEmpty();
                mHistoryContainer.setVisibility(View.GONE);
                mHistoryPeopleContainer.setVisibility(View.VISIBLE);
                final LayoutInflater inflater = LayoutInflater.from(this);
                for(int i = 0 ; i < DBUserResult.size() ; i++) {
                    final TagItem.UserInfo userInfo = DBUserResult.get(i);
                    View view = inflater.inflate(R.layout.detail_people_tag, null);
                    CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.iv_avatar);
                    TextView textView = (TextView) view.findViewById(R.id.tv_name);
                    C2CAuthView c2CAuthView = (C2CAuthView) view.findViewById(R.id.c2c_auth);
                    textView.setText(userInfo.mNick);
                    c2CAuthView.setAuthInfo(userInfo.mVeryText);
                    c2CAuthView.setAuthIcon(userInfo.mVeryType);
                    view.setTag(i);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setResultFromHistory((Integer) view.getTag());
                        }
                    });
                    WeShopApplication.getApp().loadImage(userInfo.mAvatar,circleImageView,ImageSuffix.Small,ImageSize.Avatar_240_240);
                    mHistoryPeopleContainer.addView(view);
                }
                break;
            default:
                break;
        }
        // The whole history section is hidden when the current type has no entries.
        if (isDBDataEmpty){
            mLlHistory.setVisibility(View.GONE);
        } else{
            mLlHistory.setVisibility(View.VISIBLE);
        }
        // The handler casts the clicked view's tag to Integer and uses it as the index into the
        // history list for the current type.
        mHistoryContainer.setOnItemClickListener(new LineWrapLayout.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                setResultFromHistory((Integer) view.getTag());
            }
        });
    }

    /**
     * Clears both the in-memory list and the DB table, then reruns setHistoryResult, which sets
     * isDBDataEmpty to true and hides the section.
     */
    final void clearHistory(){
        switch (type) {
            case 0:
                DBDesResult.clear();
                mBeibeiDB.clearDesInfos();
                break;
            case 1:
                DBBrandResult.clear();
                mBeibeiDB.clearBrandInfos();
                break;
            case 2:
                DBUserResult.clear();
                mBeibeiDB.clearUserInfos();
                break;
            default:
                break;
        }
        setHistoryResult();
    }

    /**
     * Stores only the typed name; no id is set on the saved item.
     */
    final  void insertHistory(String name){
        switch (type) {
            case 0:
                TagItem.DesInfo desInfo = new TagItem.DesInfo();
                desInfo.mName = name;
                mBeibeiDB.saveDesInfo(desInfo);
                break;
            case 1:
                TagItem.BrandInfo brandInfo = new TagItem.BrandInfo();
                brandInfo.mName = name;
                mBeibeiDB.saveBrandInfo(brandInfo);
                break;
            case 2:
                TagItem.UserInfo userInfo = new TagItem.UserInfo();
                userInfo.mNick = name;
                mBeibeiDB.saveUserInfo(userInfo);
                break;
            default:
                break;
        }
    }

    /**
     * position indexes the history list for the current type. People use mUid and mNick, the other
     * types mId and mName. An unknown type returns id 0 and an empty name.
     */
    final void setResultFromHistory(int position) {
        int id = 0;
        String name = "";
        switch (type) {
            case 0:
                id = DBDesResult.get(position).mId;
                name = DBDesResult.get(position).mName;
                break;
            case 1:
                id = DBBrandResult.get(position).mId;
                name = DBBrandResult.get(position).mName;
                break;
            case 2:
                id = DBUserResult.get(position).mUid;
                name = DBUserResult.get(position).mNick;
                break;
            default:
                break;
        }
        setTagResult(id, name);
    }

    /**
     * Saves the picked search row to history before returning it, so it appears there next time.
     * position has already had the header count removed.
     */
    final void setResultFromSearch(int position) {
        int id = 0;
        String name = "";
        switch (type) {
            case 0:
                TagItem.DesInfo desInfo = desInfos.get(position);
                mBeibeiDB.saveDesInfo(desInfo);
                id = desInfo.mId;
                name = desInfo.mName;
                break;
            case 1:
                TagItem.BrandInfo brandInfo = brandInfos.get(position);
                mBeibeiDB.saveBrandInfo(brandInfo);
                id = brandInfo.mId;
                name = brandInfo.mName;
                break;
            case 2:
                TagItem.UserInfo userInfo = userInfos.get(position);
                mBeibeiDB.saveUserInfo(userInfo);
                id = userInfos.get(position).mUid;
                name = userInfos.get(position).mNick;
                break;
            default:
                break;
        }
        setTagResult(id, name);
    }

    /**
     * The launching intent is reused as the result, so its original extras go back as well. When
     * mFromPicFilter is 1 the result carries content, id and type; otherwise it carries topic, id
     * and "add_pre" copied back with default 0.
     */
    final void setTagResult(int id, String name){
        Intent intent = getIntent();
        if(mFromPicFilter == 1) {
            intent.putExtra("content", name);
            intent.putExtra("id", id);
            intent.putExtra("type", type);
        } else{
            intent.putExtra("topic",name);
            intent.putExtra("id", id);
            intent.putExtra("add_pre",intent.getIntExtra("add_pre",0) );
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_back);
        mPullListView = (AutoLoadMoreListView) findViewById(R.id.pull_list_view);
        mTagContent = (EditText) findViewById(R.id.et_tag);
        mTvAddNewTag = (TextView)findViewById(R.id.tv_add_new_tag);
        mRemainder = (TextView)findViewById(R.id.tv_remainder);
        mIvClear = (ImageView) findViewById(R.id.iv_clear);
        mEmptyView = (EmptyView)findViewById(R.id.ll_hasnoresult);

        // All row and header work goes to the ListView inside the pull-to-refresh wrapper.
        mListView = mPullListView.getRefreshableView();
        // The empty view starts in its fetching state until the first reply arrives.
        mEmptyView.resetAsFetching();
        mHeadView = LayoutInflater.from(this).inflate(R.layout.history_layout, null);
        mHeadView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });
        // The header is added before initAdapter sets the adapter, and the click handler's header
        // offset relies on this header.
        mListView.addHeaderView(mHeadView);
        mLlHistory = (LinearLayout)mHeadView.findViewById(R.id.ll_history);

        initAdapter();

        mClearHistory = (LinearLayout)mHeadView.findViewById(R.id.ll_clear);
        mHistoryContainer = (LineWrapLayout) mHeadView.findViewById(R.id.rl_tag);
        mHistoryPeopleContainer = (LinearLayout)mHeadView.findViewById(R.id.ll_people) ;
        mTvContent = (TextView)mHeadView.findViewById(R.id.common_info_title);
        // Type 1 gets brand wording and type 2 a people prompt; every other value gets the
        // description wording and the hot-tag title.
        if (type == 1) {
            mTagContent.setHint("搜索你喜欢的品牌");
            mTvContent.setText("热门品牌");
        } else if (type == 2){
            mTagContent.setHint("这是谁，加个标签吧");
        } else {
            mTagContent.setHint("写点什么描述一下吧");
            mTvContent.setText("热门标签");
        }
        // History is loaded and shown only after the header's containers above have been looked
        // up.
        loadHistoryResult();
        setHistoryResult();
        mClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                clearHistory();
            }
        });
        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mTagContent.setText("");
            }
        });

        mLLAddNewTag = (LinearLayout)findViewById(R.id.ll_addtag);
        mAddNewTag = (TextView) findViewById(R.id.tv_add_tag);
        mHotTagTitle = (LinearLayout)mHeadView.findViewById(R.id.ll_hottag_title);

        mLLAddNewTag.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A typed tag is saved to history, then returned with id 0, since it has no server
                // id. The text comes from mAddNewTag, which mirrors the edit box.
                insertHistory(mAddNewTag.getText().toString().trim());
                setTagResult(0, mAddNewTag.getText().toString().trim());
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        mTagContent.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // remaining characters out of a maximum of 15
                mRemainder.setText(String.format("%d/%d", 15 -s.length(),15));
                // Keeps the add-new row's text equal to the input so its click handler can read it
                // back.
                mAddNewTag.setText(s.toString());
                if(TextUtils.isEmpty(s.toString())){
                    mIvClear.setVisibility(View.GONE);
                    mRemainder.setVisibility(View.VISIBLE);
                    mLLAddNewTag.setVisibility(View.GONE);
                    // History is shown again only if it has entries; otherwise it stays hidden.
                    if (!isDBDataEmpty){
                        mLlHistory.setVisibility(View.VISIBLE);
                    }
                    // For people tags the result rows are emptied while there is no text,
                    // matching onRefresh, which sends no request for an empty keyword. The list
                    // stays visible because it holds the history header.
                    if(type == 2) {
                        userInfos.clear();
                        mTagPeopleAdapter.notifyDataSetChanged();
                        mCanLoadMore = false;
                    }
                } else {
                    mIvClear.setVisibility(View.VISIBLE);
                    mRemainder.setVisibility(View.GONE);
                    mLLAddNewTag.setVisibility(View.VISIBLE);
                    mLlHistory.setVisibility(View.GONE);
                    if(type == 2) {
                        mPullListView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Runs after onTextChanged has set visibilities. Every edit, including clearing the
            // box, starts a fresh page-1 request with the trimmed keyword.
            @Override public void afterTextChanged(Editable s) {
                keyword = s.toString().trim();
                onRefresh();
            }
        });

        // Pulling is disabled. Refreshes come from onCreate, the text watcher and the retry
        // button; further pages come from the auto-load helper.
        mPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                C2CAddTagActivity.this.onRefresh();
            }
        });
        mPullListView.setOnLoadMoreHelper(new AutoLoadMoreListView.OnLoadMoreHelper() {
            @Override public boolean canLoadMore() {
                return mCanLoadMore;
            }

            @Override public void onLoadMore() {
                C2CAddTagActivity.this.onMore();
            }
        });

        mTagContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the Done action is handled: it hides the keyboard and consumes the event.
                // Other actions return false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mTagContent.getWindowToken(), 0);
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Asks for the page after mCurrentPage. The counter advances only in mApiMoreListener's
     * onSuccess, so a failed load asks for the same page next time.
     */
    final void onMore() {
        if (mGetTagRequest != null) {
            mGetTagRequest.finish();
            mGetTagRequest = null;
        }
        mGetTagRequest = new SearchTagRequest();
        mGetTagRequest.setPage(mCurrentPage + 1);
        mGetTagRequest.setType(type);
        mGetTagRequest.setPageSize(PAGE_SIZE);
        mGetTagRequest.setKeyWord(keyword);
        mGetTagRequest.setRequestListener(mApiMoreListener);
        addRequestToQueue(mGetTagRequest);
    }

    /**
     * Always restarts at page 1 with the current keyword, replacing any request in flight. The
     * reply goes to mApiRefreshListener, which replaces the rows rather than appending.
     */
    final void onRefresh() {

        // For people tags with no keyword nothing is fetched; the text watcher has emptied the
        // result rows, and a request still in flight is finished.
        if(type == 2 && TextUtils.isEmpty(keyword)){
            if (mGetTagRequest != null) {
                mGetTagRequest.finish();
                mGetTagRequest = null;
            }
            mEmptyView.setVisibility(View.GONE);
            mHotTagTitle.setVisibility(View.GONE);
        } else {
            if (mGetTagRequest != null) {
                mGetTagRequest.finish();
                mGetTagRequest = null;
            }
            mGetTagRequest = new SearchTagRequest();
            mGetTagRequest.setPage(1);
            mGetTagRequest.setType(type);
            mGetTagRequest.setPageSize(PAGE_SIZE);
            mGetTagRequest.setKeyWord(keyword);
            mGetTagRequest.setRequestListener(mApiRefreshListener);
            addRequestToQueue(mGetTagRequest);
        }
    }

    /**
     * onSuccess resets the page counter and replaces the rows. mLastRefreshTime records the
     * success time, or -1 after an error.
     */
    private ApiRequestListener<TagItem> mApiRefreshListener =
            new ApiRequestListener<TagItem>() {
                @Override public void onComplete() {
                    mPullListView.onRefreshComplete();
                }

                @Override public void onSuccess(TagItem tagItem) {
                    mCurrentPage = 1;
                    processResult(tagItem, true);
                    mLastRefreshTime = SystemClock.elapsedRealtime();
                }

                @Override public void onError(Exception e) {
                    handleException(e);
                    mLastRefreshTime = -1;
                    // On failure the empty view offers a retry that reruns onRefresh and returns
                    // to the fetching state.
                    mEmptyView.resetAsFailed(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            onRefresh();
                            mEmptyView.resetAsFetching();
                        }
                    });
                }
            };

    /**
     * onSuccess appends through processResult with isRefresh false. onError marks the load as
     * failed on the list view.
     */
    private ApiRequestListener<TagItem> mApiMoreListener =
            new ApiRequestListener<TagItem>() {
                @Override public void onComplete() {
                    mPullListView.onLoadMoreCompleted();
                }

                @Override public void onSuccess(TagItem item) {
                    mPullListView.onLoadMoreCompleted();
                    mCurrentPage++;
                    processResult(item, false);
                }

                @Override public void onError(Exception e) {
                    mPullListView.onLoadMoreFailed();
                    handleException(e);
                }
            };

}
