/*
 * Runs a one-to-one chat screen. It loads stored messages from the local IM database page by page
 * and sends text, plus an optional product card, through IMManager. The chat parameters come from
 * the launching intent's "param" extra and are copied into fields in onCreate before initView uses
 * them. Login needs a host list and a token. These come from a JSON copy in preferences or from a
 * request, and one host is picked at random. IMCallback events then refresh the list or change the
 * action bar title, and the callback is removed in onDestroy.
 */
package com.valsaro.weshop.module.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.im.xmppsdk.IMCallback;
import com.valsaro.im.xmppsdk.IMDatabase;
import com.valsaro.im.xmppsdk.IMManager;
import com.valsaro.im.xmppsdk.bean.IMContacts;
import com.valsaro.im.xmppsdk.bean.IMMessage;
import com.valsaro.im.xmppsdk.bean.IMProduct;
import com.valsaro.im.xmppsdk.bean.IMTextContent;
import com.valsaro.weshop.ImageQuality;
import com.valsaro.weshop.ImageShape;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.module.login.LoginActivity;
import com.valsaro.weshop.module.order.UserInfoItem;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.utils.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Chat activity with swipe-back. Message paging, contact saving and connection setup all share the
 * fields below.
 */
public class C2CImActivity extends BaseSwipeBackActivity {

	LinearLayout llIm;
	AutoLoadMoreListView pullListView;
	AutoLoadMoreListView.LoadMoreListView mListView;
	private ImageView mImg ;
	private TextView tvPrice;
	private TextView tvDesc;
	private TextView tvBuy;
	LinearLayout llProduct;
	private EditText editText;
	private TextView btnSend;
	/**
	 * Reset to 1 by getFirstPage and raised on each pull. The database queries use mCounter as
	 * their offset, not this page number.
	 */
	int page = 1;

	private String home;
	private String token;
	/**
	 * Set the first time saveContact runs outside the message center, so the contact is saved at
	 * most once per screen.
	 */
	private boolean savedContact;
	private String mAvaTar;
	String mNick;
	String own;
	private String otherName;
	private String mProductId;

	private String mProductPrice;

	private String mProductDesc;

	private String mProductImg;
	boolean isSendProduct;
	boolean isShowProduct;
	/**
	 * Makes sure the product card goes out only once, even if the logged-in state is reported
	 * several times.
	 */
	boolean sendedProduct;
	private String mFrom;
	/**
	 * Number of messages now loaded. getNextPage uses it as the query offset, and refreshList uses
	 * it as the query size.
	 */
	private int mCounter;
	private final int PAGE_SIZE_NEXT = 20;
	/**
	 * Upper bound on the first load when there are many unread messages. Also the point at which
	 * refreshList stops growing its query by one.
	 */
	private final int PAGE_SIZE_FIRST = 99;
	/**
	 * Longest trimmed text, in characters, that sendMessage will send.
	 */
	private final int TXT_LENGTH = 250;
	private List<IMMessage> mImList = new ArrayList<IMMessage>();
	/**
	 * Unread count for this contact, read from the database. It sets the size of the first page.
	 */
	private int mUnReadCount;

	IMAdapter adapter;
	IMDatabase messager;
	/**
	 * 当接收到ui变化时的回调，每当xmppsdk从服务器收到消息之后会通过此回调通知上层
	 *
	 * */
	Handler mHandler = new Handler();
	private IMCallback callback = new IMCallback() {
		@Override
		public void notifyDataChange(boolean bSelf, String sid) {
			// Only events with bSelf set reload the list.
			if (bSelf) {
				Log.e("UUU", "通知收到");
				refreshList();
			}
		}

		@Override
		public void notifyConnectStateChange(boolean bLogined) {
			if (bLogined) {
				Log.e("UUU 连接", "" + bLogined);
				// The product card is sent on the first successful login, not when the screen
				// opens.
				if (isSendProduct && !sendedProduct) {
					sendedProduct = true;
					sendProduct();
				}
				// Title changes are posted to mHandler rather than applied inside the callback.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mActionBar != null)
							mActionBar.setTitle(mNick);
					}
				});

			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mActionBar != null)
							mActionBar.setTitle(getString(R.string.not_connect));
					}
				});
			}
		}

		@Override
		public void notifyConnectComplit() {
			Log.e("UUU 冲突", "");
		}

		@Override
		public void notifyLoginFail() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mActionBar != null)
						mActionBar.setTitle(getString(R.string.xmsetiontimeout));
				}
			});

		}

		@Override
		public void notifyBadToken() {
			Log.e("UUU tokens", "");
			// A rejected token triggers a fresh token request, which reconnects on success.
			getIpToken();
		}
	};

	private C2CIMParams mParam;

	private C2CGetComtactInfoRequest mC2CGetComtactInfoRequest;

	/**
	 * Overwrites the stored contact row with the avatar and nick returned by the server, under the
	 * current owner id.
	 */
	private ApiRequestListener<UserInfoItem> mGetContactListener = new ApiRequestListener<UserInfoItem>() {
		@Override
		public void onSuccess(UserInfoItem mUserInfoItem) {
			IMContacts contacts = new IMContacts();
			contacts.contactId = mUserInfoItem.mUid;
			contacts.avatar = mUserInfoItem.mAvatar;
			contacts.nick = mUserInfoItem.mNick;
			contacts.ownerId = own;
			messager.updateContact(contacts);
		}

		@Override
		public void onError(Exception e) {
			showExceptionMessage(e);
		}

		@Override
		public void onComplete() {

		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c2c_im_activity);
		MobclickAgent.onEvent(WeShopApplication.getApp(), "kMessageclick");
		mParam = getIntent().getParcelableExtra("param");
		// Without chat parameters there is nothing to show, so the screen closes at once.
		if (mParam == null) {
			finish();
			return;
		}
		otherName = mParam.getmUid();
		mAvaTar = mParam.getmAvater();
		mNick = mParam.getmNick();
		// The user id is joined with an empty string so it can be stored as a String.
		own = "" + WeShopApplication.getApp().getUser().mUId;
		mProductId = mParam.getmProductId();
		mProductPrice = mParam.getmProductShowPrice();
		mProductDesc = mParam.getmProductDesc();
		mProductImg = mParam.getmProductImg();
		isSendProduct = mParam.isSendProudct();
		// Both flags come from the same parameter. isShowProduct controls the product bar, while
		// isSendProduct controls the automatic product message.
		isShowProduct = mParam.isSendProudct();
		momentId = mParam.getmMomentId();
		mFrom = mParam.getFrom();

		messager = IMDatabase.getInstance(this);
		sendedProduct = false;

		initView();
	}

	private String momentId;

	private void initView() {
		llIm = (LinearLayout) findViewById(R.id.ll_im);
		pullListView = (AutoLoadMoreListView) findViewById(R.id.pull_list_view);
		mListView = pullListView.getRefreshableView();
		pullListView.getRefreshableView().setDividerHeight(0);
		pullListView.getRefreshableView().setStackFromBottom(true);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The pull indicator is closed first, then the older page is read straight from
				// the database.
				pullListView.onRefreshComplete();
				page++;
				getNextPage();
			}
		});
		mImg = (ImageView) findViewById(R.id.img_product_main_item);
		tvPrice = (TextView) findViewById(R.id.tv_product_main_item);
		tvDesc = (TextView) findViewById(R.id.tv_im_product_desc);
		tvBuy = (TextView) findViewById(R.id.tv_im_water_buy);
		llProduct = (LinearLayout) findViewById(R.id.ll_msg_product);
		tvBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The product bar needs both the flag and a moment id.
		if (!isShowProduct || TextUtils.isEmpty(momentId)) {
			llProduct.setVisibility(View.GONE);
		} else {
			llProduct.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(mProductImg))
				WeShopApplication.getApp().displayImage(mProductImg,mImg, ImageQuality.Small, ImageShape.Square_120_120);

				tvPrice.setText(mProductPrice);
			tvDesc.setText(mProductDesc);
		}
		adapter = new IMAdapter(this, mImList);
		pullListView.setAdapter(adapter);
		editText = (EditText) findViewById(R.id.et_msg);
		btnSend = (TextView) findViewById(R.id.tv_sendMsg_send);
		// AppUtils.dip2px's value for 100, used to tell an open soft keyboard from ordinary layout
		// changes.
		final int padding = AppUtils.dip2px(this, 100);
		// 软键盘弹出时隐藏商品栏并滚动到底部
		llIm.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int heightDiff = llIm.getRootView()
								.getHeight() - llIm.getHeight();
						// A root view much taller than llIm means the keyboard is up. Example:
						// with a root of 1920, an llIm of 1100 and a padding of 300, the
						// difference is 820, which is more than 300, so the bar hides.
						if (heightDiff > padding) {
							llProduct.setVisibility(View.GONE);
							mListView.smoothScrollToPosition(adapter.getCount());
						} else {
							if (isShowProduct) {
								llProduct.setVisibility(View.VISIBLE);
							}
						}
					}
				});

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		// Without a login the user is sent to LoginActivity, and no messages, callback or
		// connection are set up.
		if (!WeShopApplication.getApp().isLogin()) {
			AppUtils.showToast(R.string.account_not_login_need);
			IntentUtils.startActivityAnimFromLeft(this, new Intent(this, LoginActivity.class));
			finish();
		} else {
			adapter.setVater(WeShopApplication.getApp().getUser().mAvatar, mAvaTar);
			getFirstPage();
			// The callback is registered for this contact only.
			IMManager.getInstance().addCallback(callback, otherName);
			IMManager.getInstance().setResource("axd");

			// Gson returns null when nothing has been stored yet, and in that case a token is
			// requested.
			IMIpToken token = WeShopApplication.getGson().fromJson(PreferenceUtils.getString(C2CImActivity.this, "c2c_im_ip_token"),IMIpToken.class);
			if (token == null) {
				getIpToken();
			} else {
				connect(token);
			}
			if (mActionBar != null) {
				mActionBar.setDisplayHomeAsUpEnabled(true);
				mActionBar.setDisplayShowHomeEnabled(false);
				Log.e("UUU is", "" + IMManager.getInstance().isConnected(own));
				// The title reads as not connected until the callback reports a login and puts the
				// nick in its place.
				mActionBar.setTitle(getString(R.string.not_connect));
				mActionBar.setDisplayShowCustomEnabled(true);
				setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
			}
		}
	}

	/**
	 * 发送消息时，如果有联系人信息在相关的页面传进来，
	 * 需要在发送消息之前保存到数据库
	 */
	final void sendMessage() {
		String param = editText.getText().toString().trim();
		// The length check runs on the trimmed text, so spaces around the text do not count toward
		// the 250 limit.
		if (param.length() > TXT_LENGTH) {
			AppUtils.showText( "发送消息内容超过250字符，请分条发送");
		} else if (TextUtils.isEmpty(param)) {
			AppUtils.showText("请输入发送信息！");
		} else {
			if (!savedContact) {
				// The contact is written to the database before the first message goes out.
				saveContact();
			}
			IMTextContent msg = new IMTextContent();
			msg.setText(param);
			List<IMTextContent> list = new ArrayList<IMTextContent>();
			list.add(msg);
			// Text travels in the second argument with the other slots null. sendProduct passes
			// its list in the last slot instead.
			IMManager.getInstance().sendMessage(otherName, list, null,
					null, null);
			editText.setText("");
		}
	}

	/**
	 * 保存联系人信息到数据库
	 * 从消息中心跳转过来时不保存
	 */
	private void saveContact() {
		// When the screen was opened from the message center nothing is saved and savedContact
		// stays false, so this check runs again on every send.
		if (!"message_center".equals(mFrom)) {
			savedContact = true;
			IMContacts temp = messager.getContact(own, otherName);
			if (temp == null) {
				IMContacts contacts = new IMContacts();
				contacts.contactId = otherName;
				contacts.avatar = mAvaTar;
				contacts.nick = mNick;
				contacts.ownerId = own;
				messager.insertContact(contacts);
			} else {
				mUnReadCount = temp.unreadCount;//保存未读消息数，首页加载使用
				// 联系人信息超过一周未更新时，更新联系人信息
				if (SystemUtils.currentTimeSeconds() - temp.updateTime > 7 * 24 * 3600) {
					temp.contactId = otherName;
					temp.avatar = mAvaTar;
					temp.nick = mNick;
					temp.ownerId = own;
					messager.updateContact(temp);
				}
			}
		}
	}

	/**
	 * 发送商品信息
	 */
	final void sendProduct() {
		List<IMProduct> plist = new ArrayList<IMProduct>();

		IMProduct product = new IMProduct();
		product.setDesc(mProductDesc);
		product.setPrice(mProductPrice);
		product.setProductId(mProductId);
		product.setImage(mProductImg);
		plist.add(product);

		IMManager.getInstance().sendMessage(otherName,null, null,
				null, plist);

	}

	/**
	 * 根据未读消息数决定首次加载的消息条数
	 */
	private void getFirstPage() {
		int limit = PAGE_SIZE_NEXT;
		IMContacts contact = messager.getContact(own, otherName);
		if (contact != null) {
			mUnReadCount = contact.unreadCount;
		}
		// With 5 unread the limit stays at 20. With exactly 20 it becomes 99, because 20 is not
		// greater than 20. With 50 it becomes 50, and with 99 or more it is capped at 99.
		if (mUnReadCount >= PAGE_SIZE_NEXT) {
			if (mUnReadCount > PAGE_SIZE_NEXT && mUnReadCount < PAGE_SIZE_FIRST) {
				limit = mUnReadCount;
			} else {
				limit = PAGE_SIZE_FIRST;
			}
		}
		page = 1;// 第一次加载
		List<IMMessage> list = IMDatabase.getInstance(this).queryMessages(own, otherName, 0, limit);
		if (list != null) {
			mCounter = list.size();
		} else {
			mCounter = 0;
		}
		// The unread count is cleared only after the messages have been read for display.
		IMDatabase.getInstance(this).clearUnreadCount(own, otherName);// 将未读消息置零
		adapter.clear();
		adapter.append(list);
		adapter.notifyDataSetChanged();
		// A full first page suggests older messages remain, so pull-to-refresh is turned on.
		if (list != null && list.size() >= limit) {
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	final void getNextPage() {
		// Older messages are read from the current loaded count onward, 20 at a time.
		List<IMMessage> list = IMDatabase.getInstance(this).queryMessages(own, otherName,
				mCounter, PAGE_SIZE_NEXT);

		adapter.append(list);
		adapter.notifyDataSetChanged();

		// A page shorter than 20, or null, ends the paging with a notice and turns pulling off.
		if (list != null && list.size() >= PAGE_SIZE_NEXT) {
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			AppUtils.showText( "没有更多历史消息！");
			pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		if (list != null) {
			// The counter grows only after the page has been appended. For example, 20 plus 20
			// gives 40.
			mCounter += list.size();
		}
	}

	/**
	 * 接收到新消息时刷新消息界面
	 */
	final void refreshList() {
		boolean bAutoToButtom = true;
		// Auto-scroll is kept only while the last visible position is at or past the item count.
		if (pullListView.getRefreshableView()
				.getLastVisiblePosition() < adapter.getCount()) {
			bAutoToButtom = false;
		}
		List<IMMessage> list = null;
		// Up to 99 loaded messages, the query asks for one more row to take in the new message.
		// For example, 20 loaded gives a query for 21. Above 99 it reloads the same count.
		if(mCounter > PAGE_SIZE_FIRST) {
			list = IMDatabase.getInstance(this).queryMessages(own,
					otherName, 0, mCounter);
		} else {
			list = IMDatabase.getInstance(this).queryMessages(own,
					otherName, 0, mCounter + 1);
		}
		if (list != null) {
			mCounter = list.size();
		}
		// The adapter's data is replaced, not added to, because the query starts from offset 0.
		adapter.getData().clear();
		adapter.append(list);
		adapter.notifyDataSetInvalidated();
		if (bAutoToButtom) {
			mListView.smoothScrollToPosition(adapter.getCount());
		}
	}

	private ApiRequestListener<IMIpToken> mRequestListener = new ApiRequestListener<IMIpToken>() {
		@Override
		public void onSuccess(IMIpToken ipToken) {
			// Stored under the same key that initView reads, so later screens can connect without
			// a request.
			PreferenceUtils.setString(WeShopApplication.getApp(),"c2c_im_ip_token",ipToken.toJsonString());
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

	private C2CGetIMIpTokenRequest mGetIpTokenRequest;

	final void getIpToken() {
		// A new request is queued only when none exists or the previous one has finished, which
		// avoids duplicate fetches.
		if (mGetIpTokenRequest == null || mGetIpTokenRequest.isFinished) {
			mGetIpTokenRequest = new C2CGetIMIpTokenRequest();
			mGetIpTokenRequest.setRequestListener(mRequestListener);
			addRequestToQueue(mGetIpTokenRequest);
		}
	}

	final void connect(IMIpToken ipToken) {
		// A missing token shows the timeout title instead of logging in.
		if (ipToken != null && ipToken.mToken != null) {
			token = ipToken.mToken.mToken;
			if (ipToken.mImIps != null && ipToken.mImIps.size() > 0) {
				int len = ipToken.mImIps.size();
				Random rand = new Random();
				// Picks one host index in 0 to len-1 at random. If the list is empty, home keeps
				// its earlier value.
				int result = rand.nextInt(len);
				home = ipToken.mImIps.get(result);
			}
			IMManager.getInstance().setHost(home);
			// Logs in as the current user with the token, the device id and the app version.
			IMManager.getInstance().login(own,token, WeShopApplication.getApp().getDeviceId(),
					SystemUtils.getAppVersion());
		} else {
			if (mActionBar != null)
				mActionBar.setTitle(getString(R.string.xmsetiontimeout));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		IMManager.getInstance().removeCallback(callback);
		// closeChat gets false when the screen came from the message center and true in every
		// other case.
		if ("message_center".equals(mFrom)) {
			IMManager.getInstance().closeChat(otherName, false);
		} else {
			IMManager.getInstance().closeChat(otherName, true);
		}

	}

}
