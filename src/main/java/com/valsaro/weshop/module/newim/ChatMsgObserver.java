/*
 * Reloads the chat adapter and scrolls to the last row whenever observed message data changes,
 * running on the activity's mainHandler.
 */
package com.valsaro.weshop.module.newim;

import android.database.ContentObserver;

class ChatMsgObserver extends ContentObserver {
	ChatActivity activity;

	public ChatMsgObserver(ChatActivity weShopChatActivity) {
		super(weShopChatActivity.mainHandler);
		activity = weShopChatActivity;
	}

	@Override
	public void onChange(boolean selfChange) {
		activity.adapter.refresh();
		// 选中最后一条记录
		activity.mListView.setSelection(activity.adapter.getCount() - 1);
	}
}
