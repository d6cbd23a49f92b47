/*
 * Shows a feedback chat between the user and the developer. Setup creates the feedback agent,
 * attaches the logged-in user's telephone as contact info, takes the default conversation and
 * binds it to ReplyListAdapter. The adapter keeps no copy and reads the conversation's reply list
 * on every call. Sending trims the input, appends a user reply and calls sync, whose callbacks
 * tell the adapter to redraw. Any exception during setup is printed and the activity closes.
 */
package com.valsaro.weshop.module.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.views.SimpleTopBar;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBackActivity extends BaseSwipeBackActivity implements SimpleTopBar.InitSimpleTopBar {

	private FeedbackAgent agent;
	Conversation defaultConversation;
	private ListView mListView;
	private View mHeader;
	ReplyListAdapter adapter;

    //top bar
    private SimpleTopBar mTopBar;
    private final static int MENU_LEFT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback);
        mTopBar = (SimpleTopBar) findViewById(R.id.fl_topbar);
        onSimpleTopBarCreate(mTopBar);

		try {
			// The agent must exist before addUserInfo, and defaultConversation must be set before
			// setAdapter, because the adapter's getCount reads it straight away.
			agent = new FeedbackAgent(this);
			addUserInfo();
			defaultConversation = agent.getDefaultConversation();

			mListView = (ListView) findViewById(R.id.lv_list);
			mHeader = LayoutInflater.from(this).inflate(R.layout.list_header, null);
			adapter = new ReplyListAdapter(this);

			// The header is added before setAdapter, since older platform versions reject
			// addHeaderView once an adapter is set.
			mListView.addHeaderView(mHeader);
			mListView.setAdapter(adapter);
			sync();
			findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText contentEt = (EditText) findViewById(R.id.et_content);
					String content = contentEt.getEditableText().toString().trim();
					// Empty or whitespace-only input sends nothing and leaves the field as it is;
					// otherwise the text is read before the field is cleared.
					if (!TextUtils.isEmpty(content)) {
						contentEt.getEditableText().clear();
						defaultConversation.addUserReply(content);
						sync();
						// The keyboard is hidden only after a reply is actually queued.
						InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						if (inputMethodManager != null)
							inputMethodManager.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Reuses the agent's existing UserInfo and contact map when present, so other contact keys
	 * survive and only "plain" is overwritten with the current user's telephone.
	 */
	void addUserInfo() {// 自定义用户信息
		UserInfo userInfo = agent.getUserInfo();
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		Map<String, String> contact = userInfo.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		contact.put("plain", UserInfoManager.getInstance().getUserInfo().mTelephone);
		userInfo.setContact(contact);
		agent.setUserInfo(userInfo);
	}

	/**
	 * 同步会话，用户回复发送后刷新列表。
	 */
	void sync() {
		// Both the send and the receive callbacks refresh the list.
		defaultConversation.sync(new Conversation.SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
				// The new replies are already in the conversation's list, so a data-set change
				// notice is enough for getCount and getView to pick them up.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onReceiveDevReply(List<DevReply> replyList) {
				adapter.notifyDataSetChanged();
			}
		});
	}

	class ReplyListAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context mContext;

		public ReplyListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// A null reply list counts as zero rows, so the list shows only its header before the
			// first sync.
			List<Reply> replyList = defaultConversation.getReplyList();
			return replyList == null ? 0 : replyList.size();
		}

		@Override
		public Object getItem(int position) {
			return defaultConversation.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so ids are not stable when replies are inserted.
			return position;
		}

		class ViewHolder {
			TextView replyContent;
			TextView replyDate;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Rows are recycled; the ViewHolder in the tag saves repeating the two findViewById
			// lookups on reused views.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.feedback_content_item, null);
				vh = new ViewHolder();
				vh.replyDate = (TextView) convertView.findViewById(R.id.reply_date);
				vh.replyContent = (TextView) convertView.findViewById(R.id.reply_content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Reply r = defaultConversation.getReplyList().get(position);

			// Fresh params on every call keep a recycled row from holding both the left and right
			// alignment rules at once.
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Developer replies sit on the left with the received background; every other reply
			// type counts as the user's own and sits on the right.
			if (r instanceof DevReply) {
				p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				vh.replyContent.setLayoutParams(p);
				vh.replyContent.setBackgroundResource(R.drawable.received_message_bg);
			} else {
				p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				vh.replyContent.setLayoutParams(p);
				vh.replyContent.setBackgroundResource(R.drawable.send_message_bg);
			}
			// The timestamp uses the default-locale date-time style.
			vh.replyDate.setText(SimpleDateFormat.getDateTimeInstance().format(r.getDatetime()));
			vh.replyContent.setText(r.getContent());

			return convertView;
		}
	}

    @Override
    public void onSimpleTopBarCreate(SimpleTopBar simpleTopBar) {
        mTopBar.clear();
        mTopBar.setBackground("#ffffff");
        mTopBar.setMiddleText(R.string.feedback);
        mTopBar.setTitleColorResource(R.color.text_common);
        // MENU_LEFT is the id that onTopBarSelected compares against view.getId() to trigger back
        // navigation.
        simpleTopBar.addLeftMenu(MENU_LEFT, R.drawable.icon_return, 0, R.drawable.home_menu_item_bg);
    }

    @Override
    public void onTopBarSelected(View view) {
        switch (view.getId()) {
            case MENU_LEFT:
                onBackPressed();
                break;
        }
    }
}
