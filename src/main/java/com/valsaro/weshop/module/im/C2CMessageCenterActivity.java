/*
 * Shows the logged-in user's instant-messaging contacts, read from the local IM database, and
 * keeps the IM connection and contact profiles up to date. onCreate sends a logged-out user to the
 * login screen. Otherwise it loads the contacts, registers the IM listener, and either reuses the
 * cached server-list/token JSON from preferences or requests a new one; connect then picks a
 * random host and logs in. Each onRefresh rebuilds the list from the database. When isGotContact
 * is clear, onRefresh also fetches nick and avatar for every listed uid, saves them to the
 * database and refreshes again.
 */
package com.valsaro.weshop.module.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.im.xmppsdk.IMListener;
import com.valsaro.im.xmppsdk.bean.IMContacts;
import com.valsaro.im.xmppsdk.IMDatabase;
import com.valsaro.im.xmppsdk.IMClient;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.module.login.Badge;
import com.valsaro.weshop.module.login.GetBadgeRequest;
import com.valsaro.weshop.module.login.LoginActivity;
import com.valsaro.weshop.module.order.UserInfoItem;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.utils.CommonUtils;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.views.EmptyView;
import com.valsaro.weshop.views.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class C2CMessageCenterActivity extends BaseSwipeBackActivity {

    private int mCurrentPage = 1;

    /**
     * Passed as the page size with page 1, so one database query returns every contact at once.
     */
    private int mPageSize = Integer.MAX_VALUE;
    /**
     * Cleared on every refresh, because the single unbounded page leaves nothing more to load.
     */
    protected boolean mCanLoadMore = true;
    protected MessageCenterAdapter mAdapter;
    protected AutoLoadMoreListView mPullRefreshListView;
    protected AutoLoadMoreListView.LoadMoreListView mListView;
    protected EmptyView mEmptyView;
    private LoadingDialog mLoadingDialog;
    private int mCount;
    private C2CGetIMIpTokenRequest mGetIpTokenRequest;
    private C2CGetComtactInfoRequest mC2CGetComtactInfoRequest;
    /**
     * Set right after the refresh in onCreate so that the onResume which follows does not refresh
     * a second time; onResume then clears it.
     */
    private boolean isLoadContact;
    /**
     * Guards the profile fetch in onRefresh. It is cleared on each resume, and the refresh that
     * runs after profiles are saved finds it set and stops, so the refresh and fetch do not loop.
     */
    private boolean isGotContact;

    private GetBadgeRequest mGetBadgeRequest;

    @Override
    protected void onResume() {
        super.onResume();
        // A logged-out user gets no refresh here; onCreate has already finished the activity in
        // that case.
        if(WeShopApplication.getApp().isLogin()){
            isGotContact = false;
            if(!isLoadContact){
                onRefresh();
            }
            isLoadContact = false;
        }
    }

    /**
     * Filled in by onCreate and connect and passed to the IM login: the login token, the chosen
     * server host, and the user's uid as a string.
     */
    private String token;
    private String home;
    private String own;

    /**
     * 消息中心数据
     */
    private List<IMContacts> imContactsList = new ArrayList<IMContacts>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setTitle(getString(R.string.menu_item_message_center));
            mActionBar.setDisplayShowCustomEnabled(true);
            setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
        }
        mEmptyView = (EmptyView) findViewById(R.id.ev_empty_message);
        mEmptyView.setVisibility(View.VISIBLE);

        mPullRefreshListView = (AutoLoadMoreListView) findViewById(R.id.lv_message_center);
        // Pull gestures are turned off; the list changes only through onRefresh.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView = mPullRefreshListView.getRefreshableView();
        mAdapter = new MessageCenterAdapter(this, imContactsList);
        mListView.setAdapter(mAdapter);
        if (!WeShopApplication.getApp().isLogin()) {
            AppUtils.showToast(R.string.need_login);
            Intent intent = new Intent(this,
                    LoginActivity.class);
            IntentUtils.startActivityAnimFromLeft(this, intent);
            finish();
        } else {
            int myUid = WeShopApplication.getApp().getUser().mUId;
            onRefresh(); // 加载数据库里的数据
            // Must come after onRefresh: setting it earlier makes no difference here, but it has
            // to be set before onResume runs.
            isLoadContact = true;
            mCount = IMDatabase.getInstance(this)
                    .getCount(myUid + "");
            IMClient.getInstance().addListener(callback, null);
            // The client id combines a fixed prefix with the device id.
            IMClient.getInstance().setClientId("axd" + AppUtils.getDeviceId(WeShopApplication.getApp()));
            own = "" + WeShopApplication.getApp().getUser().mUId;
            String ipTokenJsonString  = PreferenceUtils.getString(this, "c2c_im_ip_token");
            // When no token has been cached, the parse yields null and a fresh server list and
            // token are requested. Otherwise the cached values are used to connect right away.
            IMIpToken ipToken = WeShopApplication.getApp().getGson().fromJson(ipTokenJsonString, IMIpToken.class);
            if (ipToken == null) {
                getIpToken();
            } else {
                connect(ipToken);
            }
        }
        // 注册接收Badge事件
        EventBus.getDefault().register(this);
    }

    /**
     * 接收角标事件
     */
    public void onEventMainThread(Badge badge) {
    }

    /**
     * 从数据库加载联系人并刷新列表
     */
    public void onRefresh() {
        // Reads every contact of the current uid from the database and shows the empty view when
        // there are none.
        mAdapter.clear();
        String own = "" + WeShopApplication.getApp().getUser().mUId;
        List<IMContacts> list = IMDatabase.getInstance(this)
                .getContacts(own, 1, mPageSize);
        if (list != null && list.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.resetAsEmpty("暂无记录",-1,null);
        }
        // Empties and refills the same list object the adapter was built with, so
        // notifyDataSetChanged shows the new rows.
        imContactsList.clear();
        imContactsList.addAll(list);
        mCanLoadMore = false;

        mAdapter.notifyDataSetChanged();
        mPullRefreshListView.onRefreshComplete();
        boolean shouldRefreshCache = false;
        // The flag is set before the request goes out, so a refresh caused by an IM notification
        // while the fetch is running does not start another fetch.
        if(!isGotContact){
            isGotContact = true;
            if(list != null){
                String[] uid = new String[list.size()];
                forUpdateContact.clear();
                for (int i = 0; i < list.size(); i++) {
                    IMContacts kit = list.get(i);
                    forUpdateContact.add(kit);
                    uid[i] = kit.uid;
                    // Only becomes true when the list has at least one contact, so an empty list
                    // sends no profile request.
                    shouldRefreshCache = true;
                }
                if(shouldRefreshCache){
                    getContacts(uid);
                }
            }
        }
    }

    /**
     * 获取IM服务器地址和token
     */
    final void getIpToken() {
        // Starts a request only when none exists or the last one has finished. Repeated bad-token
        // callbacks therefore do not queue duplicates.
        if (mGetIpTokenRequest == null || mGetIpTokenRequest.isFinished) {
            mGetIpTokenRequest = new C2CGetIMIpTokenRequest();
            mGetIpTokenRequest.setRequestListener(mRequestListener);
            this.addRequestToQueue(mGetIpTokenRequest);
        }
    }

    /**
     * 获取角标
     */
    public void getBadge() {
        if (mGetBadgeRequest == null || mGetBadgeRequest.isFinished) {
            mGetBadgeRequest = new GetBadgeRequest();
            mGetBadgeRequest.setRequestListener(mGetBadgeRequestListener);
            // Goes through the application-wide request queue rather than this activity's
            // addRequestToQueue.
            WeShopApplication.getApp().getRequestQueue().add(mGetBadgeRequest);
        }
    }

    final void connect(IMIpToken t) {
        // Without a token there is nothing to log in with, so no host is chosen and no login
        // happens.
        if (t == null || t.mToken == null) {
            return;
        }
        token = t.mToken.mToken;
        if (t.mImIps != null && t.mImIps.size() > 0) {
            // 随机选择一个IM服务器
            int size = t.mImIps.size();
            Random rd = new Random();
            // nextInt(size) gives an index from 0 to size-1; with three servers any of indexes 0,
            // 1 or 2 can be picked. An empty list leaves home at its previous value.
            int index = rd.nextInt(size);
            home = t.mImIps.get(index);
        }
        IMClient.getInstance().setHost(home);
        IMClient.getInstance().login(
                own,
                token,
                WeShopApplication.getApp()
                        .getImResource(), CommonUtils.getAppVersion());
    }

    /**
     * Badge获取回调
     */
    private ApiRequestListener mGetBadgeRequestListener = new ApiRequestListener<Badge>() {

        @Override
        public void onSuccess(Badge data) {
            // Stores the badge application-wide and broadcasts it to EventBus subscribers,
            // including this activity's onEventMainThread.
            WeShopApplication.getApp().setBadge(data);
            EventBus.getDefault().post(data);
        }

        @Override
        public void onError(Exception e) {
            mEmptyView.setVisibility(View.VISIBLE);
            // The failed state's retry sends the badge request again and switches the empty view
            // to its fetching state.
            mEmptyView.resetAsFailed(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBadge();
                    mEmptyView.resetAsFetching();
                }
            });
            showExceptionMessage(e);
        }

        @Override
        public void onComplete() {
        }

    };

    private ApiRequestListener<IMIpToken> mRequestListener = new ApiRequestListener<IMIpToken>() {

        @Override
        public void onSuccess(IMIpToken t) {
            PreferenceUtils.setString(WeShopApplication.getApp(),
                    "c2c_im_ip_token", t.toJsonString());
            // The object passed to connect is the one read back from preferences, which is the
            // same JSON that onCreate reads on a later launch.
            String ipTokenJsonString = PreferenceUtils.getString(
                    C2CMessageCenterActivity.this, "c2c_im_ip_token");
            IMIpToken ipToken = WeShopApplication.getApp()
                    .getGson()
                    .fromJson(ipTokenJsonString,
                            IMIpToken.class);
            connect(ipToken);
        }

        @Override
        public void onError(Exception e) {
            showExceptionMessage(e);
        }

        @Override
        public void onComplete() {
        }

    };
    private IMListener callback = new IMListener() {
        @Override
        public void notifyDataChange(boolean isMe, String uid) {
            // Only changes that do not come from the user trigger a reload of the contacts.
            if (!isMe) {

                C2CMessageCenterActivity.this.onRefresh();
            }

        }

        @Override
        public void notifyConnectStateChange(boolean isConnected) {

        }

        @Override
        public void notifyConnectComplit() {

        }

        @Override
        public void notifyLoginFail() {

        }

        @Override
        public void notifyBadToken() {
            // A rejected token leads to a new server list and token; their success handler saves
            // them and reconnects.
            C2CMessageCenterActivity.this.getIpToken();
        }
    };

    /**
     * 用来读数据库的更新联系人
     */
    List<IMContacts> forUpdateContact = new ArrayList<>();
    /**
     * Copies avatar and nick from the response onto the contacts captured in forUpdateContact,
     * matching by uid. It then writes those contacts back to the database and reloads the list
     * from it.
     */
    private ApiRequestListener<C2CContactList> mGetContactListener = new ApiRequestListener<C2CContactList>() {
        @Override
        public void onSuccess(C2CContactList data) {
            // An empty or missing user list leaves the database untouched and does not refresh.
            if(data.mUsers == null || data.mUsers.size() <= 0){
                return;
            }
            int size = forUpdateContact.size();
            for (int i = 0; i < size; i++) {
                IMContacts user = forUpdateContact.get(i);
                for (int j = 0; j < data.mUsers.size(); j++) {
                    UserInfoItem userInfoItem = data.mUsers.get(j);
                    // Every returned user is compared with every stored contact. A contact with no
                    // match keeps its old avatar and nick.
                    if (user.uid.equals(userInfoItem.mUid)) {
                        user.avatar = userInfoItem.mAvatar;
                        user.nick = userInfoItem.mNick;
                    }
                }
            }
            // 更新数据库中用户信息
            IMDatabase.getInstance(C2CMessageCenterActivity.this)
                    .updateContacts(forUpdateContact);
            onRefresh();
        }

        @Override
        public void onError(Exception e) {
            showExceptionMessage(e);
        }

        @Override
        public void onComplete() {

        }
    };

    private void getContacts(String[] uid) {
        // A new request is created each time, with no check for one still in flight; the guard
        // against repeats is isGotContact in onRefresh.
        mC2CGetComtactInfoRequest = new C2CGetComtactInfoRequest();
        mC2CGetComtactInfoRequest.setUid(uid);
        mC2CGetComtactInfoRequest.setRequestListener(mGetContactListener);
        this.addRequestToQueue(mC2CGetComtactInfoRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the EventBus registration in onCreate, which happens whether or not the user
        // is logged in.
        EventBus.getDefault().unregister(this);
        IMClient.getInstance().removeListener(callback);
        // Removing the listener stops IM callbacks into this finished activity, and the client is
        // then marked inactive.
        IMClient.getInstance().setActive(false);
    }

}
