/*
 * Shows the IM conversation list kept in the local ConversationDao and keeps contact nicks and
 * avatars up to date. While the fragment is started it binds IMService, registers as that
 * service's connection listener, and watches the conversation URI so any database change refreshes
 * the adapter. When the service reports authentication, or the user pulls down, it sends a
 * recent-contact IQ. The reply callback refreshes the list on the UI thread and calls initData,
 * which turns each conversation title into a uid and requests profiles from the contacts API. Each
 * returned profile is written back through updateProfile, and then the adapter is refreshed again.
 */
package com.valsaro.weshop.module.im;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.AutoLoadMoreListView.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.valsaro.im.xmppsdk.broadcast.ConnectionListener2;
import com.valsaro.im.xmppsdk.db.ChatProvider;
import com.valsaro.im.xmppsdk.db.ConversationDao;
import com.valsaro.im.xmppsdk.message.SessionItem;
import com.valsaro.im.xmppsdk.receiver.IqReceiverManager;
import com.valsaro.im.xmppsdk.receiver.ReceiveCallback;
import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.module.login.Badge;
import com.valsaro.weshop.module.newim.IQParkets.GetRecentContactIQ;
import com.valsaro.weshop.module.newim.IQParkets.GetRecentContactReceiver;
import com.valsaro.weshop.module.newim.service.IMService;
import com.valsaro.weshop.module.newim.service.IMService.IMBinder;
import com.valsaro.weshop.module.order.UserInfoItem;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.views.EmptyView;
import com.valsaro.weshop.views.LoadingDialog;
import com.valsaro.weshop.views.SimpleTopBar;
import com.valsaro.weshop.views.SimpleTopBar.InitSimpleTopBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class C2CMessageCenterFragment extends BaseFragment implements
		View.OnClickListener, ConnectionListener2, InitSimpleTopBar {

	private SimpleTopBar mTopBar;
	/** 当前页码 **/
	private int mCurrentPage = 1;

	private int mPageSize = Integer.MAX_VALUE;

	protected boolean mCanLoadMore = true;

	protected AutoLoadMoreListView mPullRefreshListView;

	protected LoadMoreListView mListView;

	protected EmptyView mEmptyView;

	private LoadingDialog mLoadingDialog;

	ChatConversationAdapter mConversationAdapter;

	private ContentResolver mContentResolver;
	private ContentObserver mChatConvObserver;

	// 内存中的对话列表
	private List<SessionItem> mConversationList = new ArrayList<SessionItem>();

	ConversationDao mConversationDao;
	private C2CGetComtactInfoRequest mC2CGetComtactInfoRequest;

	Handler mainHandler = new Handler();
	private final String TAG = "消息中心";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.c2c_fragment_conversation,
				container, false);

		// The observer and resolver created here are registered in onStart and unregistered in
		// onStop, so they must exist before the first onStart.
		mContentResolver = getActivity().getContentResolver();
		mChatConvObserver = new ChatConverObserver(this);
		mConversationDao = ConversationDao.getInstance(getActivity());

		intiView();
		// Unregistered in onDestroy; a view rebuilt before then finds it still registered.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return mFragmentView;
	}

	/**
	 * 从本地数据库中读取对话列表,拉取联系人信息
	 */
	final void initData() {
		// Replaces the in-memory list with the stored conversations and uses each conversation
		// title as a contact uid. Three conversations therefore produce a contacts request with
		// three uids.
		mConversationList = mConversationDao.getConversations();
		String[] uids = new String[mConversationList.size()];

		for (int i = 0; i < mConversationList.size(); i++) {
			uids[i] = mConversationList.get(i).getTitle();
		}
		getContactsInfo(uids);
	}

	private void intiView() {
		mEmptyView = (EmptyView) mFragmentView.findViewById(R.id.emptyview);
		mEmptyView.setVisibility(View.GONE);
		
		mTopBar = (SimpleTopBar) mFragmentView.findViewById(R.id.stb);
		mTopBar.getBackground().setAlpha(0);
		onSimpleTopBarCreate(mTopBar);

		mPullRefreshListView = (AutoLoadMoreListView) findViewById(R.id.lv_cart);
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mListView = (LoadMoreListView) mPullRefreshListView.getRefreshableView();
		mConversationAdapter = new ChatConversationAdapter(getActivity(),
				mConversationList);
		mListView.setAdapter(mConversationAdapter);

		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				requestContactList();
				// Sending the IQ does not wait for the reply, so the pull indicator closes at once
				// instead of when the reply arrives.
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		//  启动并绑定IM服务，
		bindIMService();
		    
		// The observer is not registered while the fragment is stopped, so database changes made
		// during that time are picked up only by this refresh.
		mConversationAdapter.refresh();
		// Passing true also reports changes to URIs below CONVERSATION_URI. The observer stays
		// registered until onStop.
		mContentResolver.registerContentObserver(
				ChatProvider.CONVERSATION_URI, true, mChatConvObserver);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// 退出时，反注册IMService里的这个Listener，注销IM服务的绑定
		if (mService != null) {
			mService.removeListener(this);
		}
		unBindIMService();
		mContentResolver.unregisterContentObserver(mChatConvObserver);

	}

	/**
	 * Badge events arrive on the main thread and are ignored. Under EventBus 2, register fails for
	 * a class that has no onEvent method, so this handler keeps the registration in onCreateView
	 * valid.
	 */
	public void onEventMainThread(Badge badge) {
	}

	final void requestContactList() {
		GetRecentContactIQ recentContact = new GetRecentContactIQ();
		// The receiver registered for "query"/"recentContact" gets a new callback on each call. If
		// no receiver is found, the IQ is still sent but nothing here reacts to the reply.
		GetRecentContactReceiver receiver = (GetRecentContactReceiver) IqReceiverManager
				.getReceiver("query", "recentContact");
		if (receiver != null) {
			receiver.setmListener(new ConversationIqResponseListener(this));
		}
		// Nothing is sent before the service is connected. onAuthenticated asks for the list again
		// once login succeeds.
		if (mService != null) {
			mService.IMSendIQRequest(recentContact);
		}
	}

	private void getContactsInfo(String[] contacts) {
		// Each call builds a new request object, and all of them report to the shared
		// mGetContactListener.
		mC2CGetComtactInfoRequest = new C2CGetComtactInfoRequest();
		mC2CGetComtactInfoRequest.setUid(contacts);
		mC2CGetComtactInfoRequest.setRequestListener(mGetContactListener);
		addRequestToQueue(mC2CGetComtactInfoRequest);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register in onCreateView, so the subscription outlives view rebuilds and
		// ends only when the fragment is destroyed.
		EventBus.getDefault().unregister(this);
	}

	static class ChatConverObserver extends ContentObserver {
		final C2CMessageCenterFragment fragment;
		public ChatConverObserver(C2CMessageCenterFragment fragment) {
			// Giving mainHandler to the superclass makes onChange, and with it the adapter
			// refresh, run on that handler's thread.
			super(fragment.mainHandler);
			this.fragment = fragment;
		}

		@Override
		public void onChange(boolean selfChange) {
			fragment.mConversationAdapter.refresh();
		}
	}

	// 服务引用
	IMService mService;
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.d(TAG, "IMService is bind");
			mService = ((IMBinder) binder).getService();
			// 注册这个Fragment里的连接监听
			mService.addListener(C2CMessageCenterFragment.this);
	        // Login starts only when the service is neither authenticated nor already logging in,
	        // so repeated binds do not start a second attempt. Any exception from connectAndLogin
	        // is printed and then ignored.
	        if (!mService.isAuthenticated()&&!mService.isLogining()) {
				try {
					mService.connectAndLogin();
                }catch (Exception e){
					e.printStackTrace();
				}
	        }
		}
	};

	private void bindIMService() {
		Log.d(TAG, "try bindService");
		Intent intent = new Intent(getActivity(), IMService.class);
		getActivity().bindService(intent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	private void unBindIMService() {
		Log.d(TAG, "try unbindService");
		try {
			// unbindService throws if this connection is not bound, and that exception is caught
			// and printed here.
			getActivity().unbindService(mServiceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSimpleTopBarCreate(SimpleTopBar st) {
		st.clear();
		st.setMiddleTuanLayoutVisible(false);
		st.setMiddleTextViewVisible(true);
		st.setBackground("#00000000");
		st.setMiddleText(getString(R.string.chat_conversition_title));
		st.setTitleColorResource(R.color.wdge_red);
	}

	@Override
	public void onTopBarSelected(View v) {
		
		
	}

	@Override
	public void onClick(View view) {
		
	}

	@Override
	public void onAuthenticated() {
		// Every successful login pulls the recent-contact list, which in turn reloads the
		// conversations and their profiles.
		requestContactList();
	}

	@Override
	public void onConnect() {

	}

	@Override
	public void onReconnecting() {
		
	}

	@Override
	public void onDisconnect() {
		
	}

	@Override
	public void onExceptionDisconnect() {
	}

	@Override
	public void tokenIsDisable() {
	}

	static class ConversationIqResponseListener implements ReceiveCallback {

		final C2CMessageCenterFragment fragment;

		ConversationIqResponseListener(C2CMessageCenterFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive() {
			// The reply can arrive after the fragment has left its activity. In that case
			// getActivity is null and the reply is dropped.
			Activity activity = fragment.getActivity();
			if (activity == null) {
				return;
			}
			// The adapter refresh and initData both run on the UI thread, and initData starts the
			// profile request.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					fragment.mConversationAdapter.refresh();
					fragment.initData();
				}
			});
		}
	}

	private ApiRequestListener<C2CContactList> mGetContactListener = new ApiRequestListener<C2CContactList>() {

		@Override
		public void onComplete() {

		}

		@Override
		public void onSuccess(C2CContactList result) {
			// A null or empty user list leaves the stored profiles and the adapter untouched.
			if (result.mUsers != null && result.mUsers.size() > 0) {
				for (UserInfoItem item : result.mUsers) {
					// Stores the nick and avatar under each uid, so the refresh below shows them.
					mConversationDao.updateProfile(item.mUid, item.mNick,
							item.mAvatar);
				}
				mConversationAdapter.refresh();
			}
		}

		@Override
		public void onError(Exception e) { 
			((HomeActivity)getActivity()).showExceptionMessage(e);
		}
	};
  
}
