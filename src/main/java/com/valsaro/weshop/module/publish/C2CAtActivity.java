/*
 * Lists the users the current user follows, with an alphabet side index and a nickname filter, and
 * puts up to five recent contacts from TagDao at the top. onCreate calls initViews and then
 * onRefresh, which queues GetFollowingRequest. The listener then fills mFollowingItems, prepends
 * the recent contacts and refreshes the adapter. mEmptyView shows the fetching, empty and failed
 * states. mFollowingItems is shared by the adapter, the index lookup and the search filter.
 */
package com.valsaro.weshop.module.publish;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.db.TagDao;
import com.valsaro.weshop.module.common.FollowingItem;
import com.valsaro.weshop.module.common.FollowingList;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.views.AlphabetListView;
import com.valsaro.weshop.views.AlphabetListView.AlphabetPositionListener;
import com.valsaro.weshop.views.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class C2CAtActivity extends BaseActivity{

		private ImageView mBack;
		private EditText mSearch;

		

		AlphabetListView mListView;

		FollowingAdapter mFollowingAdapter;
		/**
		 * The adapter was built on this exact list, so it must be changed in place and not
		 * replaced. After a load it holds the recent contacts and then the full following list, so
		 * one user can appear twice.
		 */
		List<FollowingItem> mFollowingItems = new ArrayList<FollowingItem>();
		List<FollowingItem> mRsultItems = new ArrayList<FollowingItem>();
		
		EmptyView mEmptyView;

		private GetFollowingRequest mGetFollowingRequest;

		private ApiRequestListener mApiRefreshListener = new ApiRequestListener<FollowingList>() {
			@Override
			public void onComplete() {

			}

			@Override
			public void onSuccess(FollowingList result) {
				// With no followings, only the empty view is reset. The list is not made visible
				// and mFollowingItems keeps its old contents.
				if (result.mUsers.size() == 0) {
					mEmptyView.reset(R.drawable.ic_buyer_no_product, R.string.empty_my_follow, R.string.click_to_retry,
							-1, null);
				} else {

					mListView.setVisibility(View.VISIBLE);
					// The clear must come before getRecentContact, which prepends to this list.
					// Otherwise each refresh would stack another copy of the contacts and
					// followings.
					mFollowingItems.clear();
					mFollowingItems.addAll(result.mUsers);
					getRecentContact(result.mUsers);
					mFollowingAdapter.notifyDataSetChanged();
					mEmptyView.setVisibility(View.GONE);
				}
			}
			@Override
			public void onError(Exception e) {
				handleException(e);
				// A tap on the failed view re-sends the request and switches back to the fetching
				// state.
				mEmptyView.resetAsFailed(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onRefresh();
						mEmptyView.resetAsFetching();
					}
				});
			}
		};

		private List<FollowingItem> mRecentContacts = new ArrayList<FollowingItem>();
		public TagDao mBeibeiDB;



		
		/**
		 * Loads stored recent contacts and copies the avatar, nick and introduce fields from any
		 * item in result with the same uid. Contacts with no match keep their stored values. Only
		 * the first five are prepended: with eight stored, items 0 to 4 go in front; with three,
		 * all three do. Exactly five takes the else branch, with the same effect.
		 */
		public void getRecentContact(List<FollowingItem> result){
			mBeibeiDB = new TagDao(this);
			List<FollowingItem> receiveContacts = mBeibeiDB.loadRecentContacts();
			mRecentContacts.clear();
			if(receiveContacts.size()>5){
			for(int i=0;i<5;i++){
			FollowingItem temp = receiveContacts.get(i);
			for(FollowingItem ta:result){
				if(TextUtils.equals(temp.mUid, ta.mUid)){
					temp.mAvatar = ta.mAvatar;
					temp.mNick = ta.mNick;
					temp.mIntroduce = ta.mIntroduce;
				}
				
			}
			mRecentContacts.add(temp);
			}
			// mRecentContacts is cleared at the start of each call, so it only ever holds this
			// load's contacts.
			mFollowingItems.addAll(0, mRecentContacts);
		}else{
			for(int i=0;i<receiveContacts.size();i++){
				FollowingItem temp = receiveContacts.get(i);
				for(FollowingItem ta:result){
					if(TextUtils.equals(receiveContacts.get(i).mUid, ta.mUid)){
						temp.mAvatar = ta.mAvatar;
						temp.mNick = ta.mNick;
						temp.mIntroduce = ta.mIntroduce;
					}
					
				}
			}
			mFollowingItems.addAll(0, receiveContacts);
		}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_contact_alphabet);
			if (mActionBar != null) {
				mActionBar.setDisplayHomeAsUpEnabled(true);
				mActionBar.setDisplayShowHomeEnabled(false);
				mActionBar.hide();
			}
			initViews();
			onRefresh();
		}

		public void initViews() {
			mBack = (ImageView) findViewById(R.id.backbutton);
			mSearch = (EditText) findViewById(R.id.et_search);
			mListView = (AlphabetListView) findViewById(R.id.contact);
			mEmptyView = (EmptyView) findViewById(R.id.empty_view);
			mEmptyView.resetAsFetching();
			
			mFollowingAdapter = new FollowingAdapter(this, mFollowingItems);
			mListView.setAdapter(mFollowingAdapter, new AlphabetPositionListener() {

				@Override
				public int getPosition(String alphabet) {
					// "★" 固定指向列表顶部
					if (!alphabet.equals("★")) {
						int size = mFollowingItems.size();
						for (int i = 0; i < size; i++) {
							Character c = Character.valueOf(TextUtils.equals(mFollowingItems.get(i).mPinyin, "") ? '#' : mFollowingItems.get(
									i).mPinyin.charAt(0));
							if (c.toString().equals(alphabet)) {
								return i;
							} else {
								if (mFollowingItems.get(i).mPinyin.equals(alphabet)) {
									return i;
								}
							}
						}
						return -1;
					}
					return 0;
				}
			});
			mBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			mSearch.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				    
					// The match list is rebuilt on every change, using a case-sensitive substring
					// test on the nickname. An item already present, judged by equals, is skipped.
					mRsultItems.clear();
					for(FollowingItem item:mFollowingItems){
						if(item.mNick.contains(s)){
							if(!mRsultItems.contains(item)){
								mRsultItems.add(item);
							}
						}
					}
						// When the text becomes empty, every nickname contains "", so this briefly
						// shows everything in mRsultItems. afterTextChanged, which runs next, then
						// swaps the adapter back to mFollowingItems.
						mFollowingAdapter.setData(mRsultItems);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if(TextUtils.isEmpty(s.toString())){
						mFollowingAdapter.setData(mFollowingItems);
						mRsultItems.clear();
					}
				}
			});
		}


		/**
		 * Any request still in flight is finished and dropped before a new one is queued, so only
		 * one refresh request is held at a time.
		 */
		final void onRefresh() {
			if (mGetFollowingRequest != null) {
				mGetFollowingRequest.finish();
				mGetFollowingRequest = null;
			}
			mGetFollowingRequest = new GetFollowingRequest();
			mGetFollowingRequest.setAll(1).setPingyin(1).setUserId(WeShopApplication.getApp().getUserInfo().mUId);
			mGetFollowingRequest.setRequestListener(mApiRefreshListener);
			addRequestToQueue(mGetFollowingRequest);
		}

}
