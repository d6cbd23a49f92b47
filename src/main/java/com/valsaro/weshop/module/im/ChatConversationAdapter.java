package com.valsaro.weshop.module.im;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.im.xmppsdk.db.ConversationDao;
import com.valsaro.im.xmppsdk.message.SessionItem;
import com.valsaro.im.xmppsdk.util.DateUtil;
import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.ImageSuffix;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.ViewFinder;
import com.valsaro.weshop.views.CircleImageView;

import java.util.List;

/**
 * Rows of chat sessions. refresh reloads the whole list from ConversationDao.
 */
public class ChatConversationAdapter extends BaseWeShopAdapter<SessionItem> {

	private ConversationDao mDao;
	public ChatConversationAdapter(Activity activity, List<SessionItem> data) {
		super(activity, data);
		mDao = ConversationDao.getInstance(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.single_conversation_item, null);
		}
		CircleImageView icon = ViewFinder.findCachedView(convertView, R.id.img_cport_port);
		TextView name = ViewFinder.findCachedView(convertView, R.id.tv_cname);
		TextView mTime = ViewFinder.findCachedView(convertView, R.id.tv_cmessage);
		TextView count = ViewFinder.findCachedView(convertView, R.id.red_point);
		TextView time = ViewFinder.findCachedView(convertView, R.id.time);
		SessionItem item = this.getItem(position);
		final String title = item.getTitle();
		final String draft = item.getDraft();
		String nickname = item.getNickname();
		String update_time = item.getSortKey();
		final String avatar = item.getPreview();
		// The unread count comes from getPosition. Zero or less hides the badge, and over 99 shows
		// "99+".
		int cnt = item.getPosition();

		// The draft, when present, takes the name slot before the title.
		if (!TextUtils.isEmpty(draft)) {
			name.setText(draft);
		} else if (!TextUtils.isEmpty(title)) {
			name.setText(title);
		}
		if (!TextUtils.isEmpty(nickname)) {
			mTime.setText(nickname);
		}
		
		if (!TextUtils.isEmpty(update_time)) {
			time.setText(DateUtil.formatRelativeDay(update_time));
		}
		if (cnt > 0) {
			count.setVisibility(View.VISIBLE);
			if (cnt > 99) {
				count.setText("99+");
			} else {
				count.setText(String.valueOf(cnt));
			}
		} else {
			count.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(avatar)) {
			WeShopApplication.getApp().loadImage(avatar, icon, ImageSuffix.Small, ImageSize.Avatar_240_240);
		}
		// Opens the chat with the same fields the row shows: title as uid, preview as avatar and
		// draft as nick.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				C2CIMParams params = new C2CIMParams();
				params.setmUid(title);
				params.setmAvater(avatar);
				params.setmNick(draft);
				IntentUtils.jumpToIM(mActivity, params);
			}
		});

		return convertView;
	}
	
	/**
	 * Replaces the data rather than merging, so rows gone from the DAO disappear.
	 */
	public void refresh(){
		List<SessionItem> list = mDao.getConversations();
		mData.clear();
		mData.addAll(list);
		this.notifyDataSetChanged();
	}

}
