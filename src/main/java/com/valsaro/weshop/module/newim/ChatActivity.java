/*
 * Runs a one-to-one chat screen. It binds to IMService to send text, image and product messages
 * and to follow the connection state, which it shows in the title. The message list is read
 * through the adapter, and a ContentObserver registered between onStart and onStop refreshes it
 * whenever the chat provider's message data changes. Older history comes from the local store or
 * from a remote GetHistoryMsgRequest, chosen by whether the earliest shown message was sent. A
 * product card built before the service connects is held in mProductMessage and sent by
 * onServiceConnected.
 */
package com.valsaro.weshop.module.newim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.valsaro.im.xmppsdk.MessageUtils;
import com.valsaro.im.xmppsdk.broadcast.ConnectionListener2;
import com.valsaro.im.xmppsdk.util.CommonUtil;
import com.valsaro.im.xmppsdk.util.DateUtil;
import com.valsaro.im.xmppsdk.db.ChatProvider;
import com.valsaro.im.xmppsdk.db.ConversationDao;
import com.valsaro.im.xmppsdk.db.MessageDao;
import com.valsaro.im.xmppsdk.message.ChatMessage;
import com.valsaro.im.xmppsdk.message.MessageStatus;
import com.valsaro.im.xmppsdk.message.body.ProductBody;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.cache.FileUtils;
import com.valsaro.weshop.module.im.C2CIMParams;
import com.valsaro.weshop.module.newim.immodel.IMHistoryMsg;
import com.valsaro.weshop.module.newim.immodel.IMHistoryMsgResponse;
import com.valsaro.weshop.module.newim.imrequest.GetHistoryMsgRequest;
import com.valsaro.weshop.module.newim.service.IMService;
import com.valsaro.weshop.module.selectpic.PicPreviewActivity;
import com.valsaro.weshop.module.selectpic.SelectPicActivity;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.Consts;
import com.valsaro.weshop.utils.ServerTime;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatActivity extends BaseSwipeBackActivity implements
		View.OnClickListener, View.OnTouchListener, ConnectionListener2 {

	private final String TAG = "ChatActivity";
	/**
	 * Intent extra key under which callers must put a C2CIMParams; without it initData finishes
	 * the activity.
	 */
	public static final String CHATACTIVITY_PARAM = "param";
	// 用来判定是否是群聊
	private boolean isGroupChat = false;

	// View
	private ImageButton btnBack;
	TextView tvTitle;
	AutoLoadMoreListView pullListView;
	AutoLoadMoreListView.LoadMoreListView mListView;
	ChatListAdapter adapter;
	private InputMethodManager mInputMethodManager;
	LinearLayout llIm;
	private EditText mEdtChatText;// 文字消息输入框
	Button btnSend;// 发送按钮
	Button mBtnMoreMode;
	Button mBtnKeyBoardMore;
	View mMoreBtnContainer;

	// 数据
	private C2CIMParams mParam;
	String oppositeUid;// 聊天的对象
	String me;// 自己的UID
	private String momentId;
	String mNick;// 对方昵称

	// 数据库Access
	MessageDao mMessageDao;
	private ConversationDao mConversationDao;
	// Observer相关
	private ContentObserver mChatMsgObserver;
	private ContentResolver mContentResolver;
	Handler mainHandler;
	// 是否正在从云端拉取聊天历史
	static boolean isPullDownGetHistory = false;

	/**
	 * Upper bound in characters, checked after trimming in sendTxTMessage: 250 characters are
	 * sent, 251 only show a toast.
	 */
	private final int TXT_LENGTH = 250;
	/**
	 * Page size for remote history: a response that yields at least 20 parsed messages gets its
	 * earliest one marked with send state 1.
	 */
	private final int HISTROYMSG_SUM = 20;

	/**
	 * Target file for the camera capture; its path is saved in onSaveInstanceState and restored in
	 * onCreate, so it is still known if the activity is recreated while the camera app is in
	 * front.
	 */
	private File cameraFile;
	public final static int REQUEST_CODE_CAMERA = 10;
	public final static int REQUEST_CODE_PREVIEW = 13;

	// IM service
	IMService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera file before anything else, so a REQUEST_CODE_CAMERA result
		// that arrives after recreation can still find it.
		if (savedInstanceState != null && savedInstanceState.getString("camera_file") != null)
			cameraFile = new File(savedInstanceState.getString("camera_file"));
		setContentView(R.layout.activity_im_chat);
		mMessageDao = MessageDao.getInstance(ChatActivity.this);
		mConversationDao = ConversationDao.getInstance(this);
		mContentResolver = ChatActivity.this.getContentResolver();
		mainHandler = new Handler();
		// The observer takes mainHandler from this activity, so the handler must be created first;
		// it is only registered later, in onStart.
		mChatMsgObserver = new ChatMsgObserver(this);
		// Binding is asynchronous, so mService stays null for the rest of onCreate and is set only
		// in onServiceConnected.
		bindIMService();
		initData();
		initView();
		// initView must run before this and before the product send, since both use the adapter it
		// creates.
		getHistoryByFirstIn();
		if (isSendProduct)
			sendProductMessageIfNeeded();
	}

	/**
	 * Copied from the launch parameters; when true, onCreate tries once to send the product card
	 * for momentId.
	 */
	private boolean isSendProduct;

	private void initData() {
		mParam = getIntent().getParcelableExtra(CHATACTIVITY_PARAM);
		if (mParam == null) {
			finish();
			return;
		}
		oppositeUid = mParam.getmUid();
		mAvaTar = mParam.getmAvater();
		mNick = mParam.getmNick();
		// The signed-in user's numeric uid turned into a string; it is used as the sender of every
		// outgoing message.
		me = WeShopApplication.getApp().getUserInfo().mUId + "";
		mProductPrice = mParam.getmProductShowPrice();
		mProductDesc = mParam.getmProductDesc();
		mProductImg = mParam.getmProductImg();
		isSendProduct = mParam.isSendProudct();
		momentId = mParam.getmMomentId();
	}

	/**
	 * 发送该商品消息
	 */
	private void sendProductMessageIfNeeded() {
		// Skips the send when there is no moment id, or when the newest type-2 message in the
		// adapter already carries this product id. The copy is reversed so the scan starts at the
		// newest message and stops at the first type-2 one; a parse failure aborts without
		// sending. Example: the newest type-2 message has product id 55 and momentId is 55, so
		// nothing is sent; with 54 the loop breaks and a new card is built.
		if (TextUtils.isEmpty(momentId))
			return;
		if (adapter.getData() != null) {
			List<ChatMessage> reverseData = new ArrayList<ChatMessage>(
					adapter.getData());
			Collections.reverse(reverseData);
			for (ChatMessage chatMessage : reverseData) {
				if (chatMessage.getMsgType() == 2) {
					try {
						ProductBody productBody = ProductBody.fromElement(chatMessage.getBodyList()
								.get(0));
						String productId = productBody.getProductId();
						if (TextUtils.equals(momentId, productId))
							return;
						else
							break;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
			}
		} 
		// The detail link embeds momentId twice, once as a query parameter and once inside a
		// JSON-like fragment; the whole string is then percent-encoded as UTF-8.
		String targetUrl = "http://m.shop.example/wego/moment-detail.html?mid="
				+ momentId
				+ "&beibeiapp_info={\"target\":\"wego_moment_detail\", \"data\":"
				+ momentId + "}";
		try {
			// UTF-8 is always supported by Java, so the catch is not expected to run.
			targetUrl = URLEncoder.encode(targetUrl, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		ChatMessage productMessage = ChatMessage.createProduct(momentId,
				mProductPrice, mProductImg, mProductDesc, targetUrl, me,
				oppositeUid);
		// Sends right away when bound; otherwise parks the card for onServiceConnected, which
		// sends it and clears the field.
		if (mService != null) {
			mService.IMSendProductMessage(productMessage);
		} else {
			mProductMessage = productMessage;
		}
	}

	private String mProductImg;

	private String mProductDesc;

	private String mProductPrice;

	/**
	 * Product card waiting for the service binding; non-null only between
	 * sendProductMessageIfNeeded and onServiceConnected.
	 */
	ChatMessage mProductMessage;

	private String mAvaTar;

	/**
	 * Wires the views and listeners, starts the adapter with an empty list and fills it with the
	 * first refresh. The title reads "connecting" until the service reports authentication.
	 */
	private void initView() {
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		llIm = (LinearLayout) findViewById(R.id.ll_im);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		pullListView = (AutoLoadMoreListView) findViewById(R.id.pull_list_view);
		mListView = (AutoLoadMoreListView.LoadMoreListView) pullListView.getRefreshableView();
		mListView.setDividerHeight(0);
		// Touching the list collapses the more-panel and the keyboard; returning false lets the
		// list still scroll.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setNormalState();
				return false;
			}
		});
		pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pullDown();
			}
		});

		// The adapter owns the list from here on; the history paths add to it with addNewMessages,
		// and ChatMsgObserver refreshes it.
		ArrayList<ChatMessage> data = new ArrayList<ChatMessage>();
		adapter = new ChatListAdapter(oppositeUid, ChatActivity.this, data,
				isGroupChat);
		pullListView.setAdapter(adapter);

		mEdtChatText = (EditText) findViewById(R.id.et_sendmessage);
		btnSend = (Button) findViewById(R.id.btn_send);
		mBtnMoreMode = (Button) findViewById(R.id.btn_more);
		mBtnKeyBoardMore = (Button) findViewById(R.id.btn_keyboard_more);
		mMoreBtnContainer = findViewById(R.id.more_btn_container);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(
						R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		// Swaps the send button and the more button depending on whether the field has text. Text
		// of only spaces still shows send, which is why sendTxTMessage trims and checks again.
		mEdtChatText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {// TextView被改变时回调该方法

				if (!TextUtils.isEmpty(s)) {
					btnSend.setVisibility(View.VISIBLE);
					mMoreBtnContainer.setVisibility(View.GONE);
					mBtnKeyBoardMore.setVisibility(View.GONE);
					mBtnMoreMode.setVisibility(View.GONE);
				} else {
					btnSend.setVisibility(View.GONE);
					mBtnMoreMode.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Gaining focus closes the more-panel so the keyboard and the panel are not shown
		// together.
		mEdtChatText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							mMoreBtnContainer.setVisibility(View.GONE);
							mBtnKeyBoardMore.setVisibility(View.GONE);
							mBtnMoreMode.setVisibility(View.VISIBLE);
						}
					}
				});

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendTxTMessage();
			}
		});

		// A root-to-layout height gap over 100dp is treated as the soft keyboard being open; the
		// list then scrolls to its last row so the newest message stays visible above the
		// keyboard.
		final int keyboardThreshold = AppUtils.dpToPx(ChatActivity.this, 100);
		llIm.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int heightDiff = llIm.getRootView().getHeight()
						- llIm.getHeight();
				if (heightDiff > keyboardThreshold) {
					mListView.setSelection(adapter.getCount() - 1);
				}

			}

		});

		// Hands the signed-in user's avatar and the opposite side's avatar to the adapter before
		// the first refresh.
		adapter.setVater(WeShopApplication.getApp().getUserInfo().mAvatar, mAvaTar);
		adapter.refresh();
		mListView.setSelection(adapter.getCount() - 1);
		tvTitle.setText(getString(R.string.im_connecting));
	}
	
  /**
   * 更多相关
   */
  public void setModeMore(View view) {
    // Hides the keyboard, opens the more-button panel and scrolls to the last row; setModeKeyboard
    // undoes this.
    mEdtChatText.clearFocus();
    mInputMethodManager.hideSoftInputFromWindow(mEdtChatText.getWindowToken(), 0);
    mMoreBtnContainer.setVisibility(View.VISIBLE);
    mBtnKeyBoardMore.setVisibility(View.VISIBLE);
    mBtnMoreMode.setVisibility(View.GONE);
    mListView.setSelection(adapter.getCount() - 1);
  }

  public void setModeKeyboard(View view) {
    // Focuses the field and shows the keyboard, closing the more-button panel.
    mEdtChatText.requestFocus();
    mInputMethodManager.showSoftInput(mEdtChatText, 0);
    mMoreBtnContainer.setVisibility(View.GONE);
    mBtnKeyBoardMore.setVisibility(View.GONE);
    mBtnMoreMode.setVisibility(View.VISIBLE);
  }

  final void setNormalState() {
    // Resets the input bar to its idle state: panel closed, send hidden, keyboard hidden. Used
    // after a list touch and after an image pick or a camera preview returns.
    mMoreBtnContainer.setVisibility(View.GONE);
    mBtnKeyBoardMore.setVisibility(View.GONE);
    mBtnMoreMode.setVisibility(View.VISIBLE);
    btnSend.setVisibility(View.GONE);
    mEdtChatText.clearFocus();
    mInputMethodManager.hideSoftInputFromWindow(mEdtChatText.getWindowToken(), 0);
  }

	/**
	 * 发送文字消息
	 */
	final void sendTxTMessage() {
		String contString = mEdtChatText.getText().toString().trim();
		if (contString.length() > TXT_LENGTH) {
			AppUtils.showToast("发送消息内容超过250字符，请分条发送");
		} else if (TextUtils.isEmpty(contString)) {
			AppUtils.showToast("请输入发送信息！");
		} else {
			ChatMessage txtMessage = ChatMessage.createText(contString, me,
					oppositeUid);
			if (mService != null)
				mService.IMSendTXTMessage(txtMessage);
			// The field is cleared after any message that passes both checks, whether or not the
			// service is bound.
			mEdtChatText.setText(null);
		}
	}

	private void selectPicFromAlbum() {
	    // The picker returns the chosen path under "img_url", handled in onActivityResult with
	    // REQUEST_CODE_SELECT_PIC.
	    if (!FileUtils.isSDCardAvailableNow()) {
	        AppUtils.showToast("SD卡不可用");
	        return;
	    }
	    Intent intent = new Intent(this, SelectPicActivity.class);
	    intent.putExtra("tag_from", "im");
	    startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
	}
	
	private void selectPicFromCamera() {
	    if (!FileUtils.isSDCardAvailableNow()) {
            AppUtils.showToast("SD卡不可用");
            return;
        }
	    // The name joins the user's uid and the server time in millis, for example uid 42 at time
	    // 123456 gives 42_123456.jpg; parent directories are created so the camera app can write
	    // the file.
	    cameraFile = new File(Consts.IMAGE_DIR, me + "_" + CommonUtil.getServerTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(cameraFile)),
                ChatActivity.REQUEST_CODE_CAMERA);
	}

	private void sendPhoto(String imgPath) {
		ChatMessage imgMessage = ChatMessage.createImage(null, imgPath, me,
				oppositeUid);
		// The image goes out only when the service is bound.
		if (mService != null)
			mService.IMSendPicMessage(imgMessage);
	}

	// 失败重新发送该消息
	public void resendErrorMessage(final ChatMessage chatMessage) {
		// Asks for confirmation before resending.
		AlertDialog.Builder builder;
		// On API 11 and above the dialog uses the light holo theme.
		builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? new AlertDialog.Builder(
				ChatActivity.this, AlertDialog.THEME_HOLO_LIGHT)
				: new AlertDialog.Builder(ChatActivity.this);
		builder.setTitle("消息重发").setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mService != null) {
					// Only a type-1 message whose status is UPLOADINGFAIL takes the picture resend
					// path; every other message, including a type-1 message with another status,
					// goes through IMResendTXTMessage.
					if (chatMessage.getMsgType() == 1
							&& chatMessage.getStatus() == MessageStatus.UPLOADINGFAIL) {
						mService.IMResendPicMessage(chatMessage);
					} else {
						mService.IMResendTXTMessage(chatMessage);
					}
				}
			}
		}).setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera file path across recreation; read back in onCreate.
		if (cameraFile != null)
			outState.putString("camera_file", cameraFile.getAbsolutePath());
	}

	@Override
	protected void onStart() {
		// Passing true also watches URIs below MESSAGE_URI, so changes to any stored message
		// refresh the list while the activity is visible.
		super.onStart();
		// ---监听聊天消息Begin
		// 注册聊天消息数据库更新observer
		mContentResolver.registerContentObserver(
				ChatProvider.MESSAGE_URI, true, mChatMsgObserver);
	}

	@Override
	protected void onStop() {
		// ---监听聊天消息End
		mContentResolver.unregisterContentObserver(mChatMsgObserver);
		// Leaving the screen marks this contact's conversation as read.
		if (!TextUtils.isEmpty(oppositeUid))
			mConversationDao.clearUnread(oppositeUid);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The listener is removed before unbinding so the service no longer calls back into this
		// activity.
		if (mService != null)
			mService.removeListener(this);
		unBindIMService();
		super.onDestroy();
	}

	private void bindIMService() {
		Log.d(TAG, "try bindService");
		bindService(
				new Intent(ChatActivity.this, IMService.class),
				mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	private void unBindIMService() {
		Log.d(TAG, "try unbindService");
		// Clears the opponent set in onServiceConnected before unbinding. The try covers
		// unbindService, which throws IllegalArgumentException when the connection is not bound.
		try {
			if (mService != null)
				mService.clearCurOpponent();
			unbindService(mServiceConnection);
			mService = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "IMService is bind");
			// Same-process binding: the binder hands back the service object itself.
			mService = ((IMService.IMBinder) service).getService();
			mService.setCurOpponent(oppositeUid);
			mService.addListener(ChatActivity.this);
			// Sends the product card that was built before the binding finished.
			if (mProductMessage != null) {
				mService.IMSendProductMessage(mProductMessage);
				mProductMessage = null;
			}
			// If not authenticated, the title shows "connecting" and a login is started unless one
			// is already running; otherwise the nickname is shown at once.
			if (!mService.isAuthenticated()) {
				tvTitle.setText(getString(R.string.im_connecting));
				if (!mService.isLogining())
					try {
						mService.connectAndLogin();
					} catch (Exception e) {
						e.printStackTrace();
					}
			} else {
				tvTitle.setText(mNick);
			}

		}
	};

	/**
	 * Connect and plain disconnect leave the title as it is; only authentication, an exceptional
	 * disconnect and reconnecting change it.
	 */
	@Override
	public void onConnect() {
	}

	@Override
	public void onAuthenticated() {
		Log.d(TAG, "onAuthenticated");
		tvTitle.setText(mNick);
	}

	@Override
	public void onDisconnect() {
	}

	@Override
	public void onExceptionDisconnect() {
		Log.d(TAG, "onExceptionDisconnect");
		tvTitle.setText("连接断开");
	}

	@Override
	public void onReconnecting() {
		Log.d(TAG, "onExceptionDisconnect");
		tvTitle.setText("正在重连...");
	}

	@Override
	public void tokenIsDisable() {

	}

	/******** 拉取历史消息相关 **************/
	public void pullDown() {
		// Loads messages before the earliest available one: if it was sent, the server is asked,
		// otherwise the local store is read. With no message at all the spinner stops at once.
		ChatMessage firstMessage = adapter.getMinAvailableMsg();
		if (firstMessage != null) {// 拉取本地或者远程
			if (firstMessage.isSent()) {
				getHistoryByPullDown(firstMessage);
			} else {
				getHistoryInLocal(firstMessage);
			}
		} else {
			pullListView.onRefreshComplete();
		}
	}

	// 进入界面拉取历史
	private void getHistoryByFirstIn() {
		// On entry the edge time is the current server time, so the newest page is requested.
		getHistoryMsg(oppositeUid, ServerTime.getServerTimeMillis());
	}

	// 下拉拉取历史
	private void getHistoryByPullDown(ChatMessage firstMessage) {
		Log.d(TAG, "下拉刷新：远程");
		if (firstMessage != null) {
			// The compact sort key becomes a millis string; when it cannot be parsed, no request
			// is made and the spinner stops.
			String timeMillis = DateUtil.parseCompactToMillis(firstMessage.getSortKey());
			if (timeMillis != null)
				getHistoryMsg(oppositeUid, timeMillis);
			else
				pullListView.onRefreshComplete();
		} else {
			// Without an anchor message the current server time is used as the edge.
			getHistoryMsg(oppositeUid, ServerTime.getServerTimeMillis());
		}
		// Tells onSuccess not to jump to the bottom, so the view stays where older messages are
		// added.
		isPullDownGetHistory = true;
	}

	private void getHistoryInLocal(ChatMessage firstMessage) {
		Log.d(TAG, "下拉刷新：本地");
		// 本地拉取
		List<ChatMessage> loadHistory = mMessageDao.loadHistory(oppositeUid,
				firstMessage.getSortKey(), isGroupChat, false);
		// The local read finishes synchronously, so the spinner is stopped here rather than by the
		// request listener.
		adapter.addNewMessages(loadHistory);
		pullListView.onRefreshComplete();
	}

	private void getHistoryMsg(String otherID, long edgeTime) {
		// Only one history request runs at a time: a new one is queued only when none exists or
		// the last one has finished, otherwise the call does nothing.
		if (mHistoryMsgRequest == null || mHistoryMsgRequest.isFinished) {
			mHistoryMsgRequest = new GetHistoryMsgRequest();
			mHistoryMsgRequest.setRequestListener(mHistoryRequestListener);
			mHistoryMsgRequest.setOtherId(otherID);
			mHistoryMsgRequest.setEdgeTime(edgeTime);
			addRequestToQueue(mHistoryMsgRequest);
		}
	}

	private void getHistoryMsg(String otherID, String edgeTime) {
		// Same as the long overload, with the edge time given as a string.
		if (mHistoryMsgRequest == null || mHistoryMsgRequest.isFinished) {
			mHistoryMsgRequest = new GetHistoryMsgRequest();
			mHistoryMsgRequest.setRequestListener(mHistoryRequestListener);
			mHistoryMsgRequest.setOtherId(otherID);
			mHistoryMsgRequest.setEdgeTime(edgeTime);
			addRequestToQueue(mHistoryMsgRequest);
		}
	}

	private GetHistoryMsgRequest mHistoryMsgRequest;
	private ApiRequestListener<IMHistoryMsgResponse> mHistoryRequestListener = new ApiRequestListener<IMHistoryMsgResponse>() {

		@Override
		public void onComplete() {
			Log.d(TAG, "拿到历史消息complet");
			// Resets the pull-down flag and stops the spinner for both remote paths.
			isPullDownGetHistory = false;
			pullListView.onRefreshComplete();
		}

		@Override
		public void onSuccess(IMHistoryMsgResponse response) {
			Log.d(TAG, "拿到历史消息success");
			List<IMHistoryMsg> historyMsgList = response.historyMsgList;
			// Each history XML is parsed against the user's uid, and entries that fail to parse
			// are skipped before sorting by ChatMessage's natural order. Example: 20 entries where
			// 1 fails leave 19, below HISTROYMSG_SUM, so none is marked.
			if (historyMsgList != null && historyMsgList.size() != 0) {
				List<ChatMessage> messagesList = new ArrayList<ChatMessage>();
				for (IMHistoryMsg msg : historyMsgList) {
					String xml = msg.xml;
					try {
						ChatMessage xmlToChatMessage = MessageUtils.parseXml(xml, me);
						messagesList.add(xmlToChatMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Collections.sort(messagesList);
				// 满一页时标记最早的一条消息
				if(messagesList.size() >= HISTROYMSG_SUM)
					messagesList.get(0).setSendState(1);
				// Only what mMessageDao.filterMessages returns is added to the adapter.
				List<ChatMessage> filterMessages = mMessageDao.filterMessages(messagesList);
				adapter.addNewMessages(filterMessages);
				if (!isPullDownGetHistory)
					mListView.setSelection(adapter.getCount() - 1);
			}
		}

		@Override
		public void onError(Exception e) {
			Log.d(TAG, "拿到历史消息error");
		}
	};

	@Override
	public void onClick(View v) {
		// Other view ids are ignored.
		switch (v.getId()) {
		case R.id.myphoto:
		    // 发送图片
            selectPicFromAlbum();
			break;
		case R.id.picture:
		    // 发送照片
            selectPicFromCamera();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Never consumes the touch.
		return false;
	}
	
  public static final int REQUEST_CODE_SELECT_PIC = 12;
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only RESULT_OK is handled. A camera shot first goes to PicPreviewActivity and is sent only
      // after the preview returns OK, if the file still exists. An album pick sends the returned
      // img_url when it is not empty.
      if (resultCode == Activity.RESULT_OK) {
          switch (requestCode) {
              case REQUEST_CODE_CAMERA:
                  Intent intent = new Intent(this, PicPreviewActivity.class);
                  intent.putExtra("tag_url", cameraFile.getAbsolutePath());
                  intent.putExtra("tag_from", "im");
                  startActivityForResult(intent, REQUEST_CODE_PREVIEW);
                  break;
              case REQUEST_CODE_SELECT_PIC:
                  String url = data.getStringExtra("img_url");
                  if(!TextUtils.isEmpty(url)){
                      sendPhoto(url);
                  }
                  setNormalState();
                  break;
              case REQUEST_CODE_PREVIEW:
                  if (cameraFile != null && cameraFile.exists())
                      sendPhoto(cameraFile.getAbsolutePath());
                  setNormalState();
                  break;
              default:
                  break;
          }
      }
  }

}
