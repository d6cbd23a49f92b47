/*
 * Hosts the address screens. onCreate checks login, queues a fetch of the first page of addresses,
 * then shows the selector or the manager fragment through FragmentSwitcher, based on the intent
 * extra. The list listener stores each result in mAddressList and passes it, or the failure, to
 * whichever fragment is current. Fragments call back refreshAddress to reload and getAddressList
 * to share the list.
 */
package com.valsaro.weshop.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.module.login.LoginActivity;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.FragmentSwitcher;
import com.valsaro.weshop.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseSwipeBackActivity {

	/**
	 * Values for the ADDRESS_OPTION_TYPE extra. switchFragment shows the manager for any other value.
	 */
	public static final int ADDRESS_PICKER = 0;
	/**
	 * Also the default when the intent carries no type.
	 */
	public static final int ADDRESS_MANAGER = 1;

	public static final String ADDRESS_OPTION_TYPE = "address_type";
	public static final String ADDRESS = "address";
	public static final int REQUEST_CODE_PICKER_ADDRESS = 1000;
	public static final int REQUEST_CODE_C2C_PICKER_ADDRESS = 10001;

	private GetAddressListRequest mGetAddressListRequest;
	private int mCurrentPage = 1;
	private int mLastPage = 1;
	/**
	 * Sent as the page size on every list request; only page 1 is ever requested here.
	 */
	private int mPageSize = 20;// 默认一页多少个
	private boolean mCanLoadMore = true;
	List<Address> mAddressList = new ArrayList<Address>();

	/**
	 * Static, so each new activity's onCreate replaces the switcher an earlier instance set.
	 */
	public static FragmentSwitcher mFragmentManager;

	private int mType;// 当前页面类型

	private ApiRequestListener<AddressList> mGetAddressListRequestListener = new ApiRequestListener<AddressList>() {

		@Override
		public void onComplete() {
		}

		@Override
		public void onSuccess(AddressList userAddress) {
			// Replaces the reference with the response list. The manager fragment keeps its own
			// list object and copies into it, so after this the two lists are separate objects.
			mAddressList = userAddress.mAddress;
			refreshFragment();
		}

		@Override
		public void onError(Exception e) {
			handleException(e);
			onRequestFailed();
		}
	};

    private String fromEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);

		try {
			// Action bar setup is wrapped so any exception is printed and the screen still builds.
			setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mFragmentManager = new FragmentSwitcher(this);

		// If not logged in this starts LoginActivity and calls finish, but onCreate still goes on
		// to queue the request and add the fragment.
		checkLogin();
		refreshAddress();
		mType = getIntent().getIntExtra(ADDRESS_OPTION_TYPE, ADDRESS_MANAGER);
        fromEvent = getIntent().getStringExtra("from");

		switchFragment();
	}

	/**
	 * When logged in it also refreshes cached user info; its result is not used by onCreate.
	 */
	private boolean checkLogin() {
		boolean login = WeShopApplication.getApp().isLogin();
		if (login) {
			UserInfoManager.getInstance().refreshAllInfo(this);
		} else {
			IntentUtils.startActivityAnimFromLeft(this, new Intent(this, LoginActivity.class));
			finish();
		}
		return login;
	}

	/**
	 * Accepts 0 to 3, since ADDRESS_MANAGER + 2 is 3; 2 and 3 fall to the manager case in
	 * switchFragment. It does not switch by itself, so switchFragment must be called afterwards.
	 */
	public void setType(int type) {
		if (type >= ADDRESS_PICKER && type <= ADDRESS_MANAGER + 2) {
			mType = type;
		}
	}

	public List<Address> getAddressList() {
		return mAddressList;
	}

	public void refreshAddress() {
		// Finishes an unfinished earlier request before building a new one, so only one list
		// request is live at a time.
		if (mGetAddressListRequest != null && !mGetAddressListRequest.isFinished) {
			mGetAddressListRequest.finish();
		}
		mGetAddressListRequest = new GetAddressListRequest();
		// Cache is off so a reload after an add or edit shows the server's current list.
		mGetAddressListRequest.setSupportCache(false);
		mGetAddressListRequest.setPage(1);
		mGetAddressListRequest.setPageSize(mPageSize);
		mGetAddressListRequest.setRequestListener(mGetAddressListRequestListener);
		addRequestToQueue(mGetAddressListRequest);
	}

	final void refreshFragment() {
		// Any current fragment that is not a manager is cast to the selector.
		Fragment fragment = mFragmentManager.findFragmentByTag(mFragmentManager.getCurrentTag());
		if (fragment instanceof AddressManagerFragment) {
			((AddressManagerFragment) fragment).refreshView(mAddressList);
		} else {
			((AddressSelectorFragment) fragment).refreshView(mAddressList);
		}
	}

	final void onRequestFailed() {
		Fragment fragment = mFragmentManager.findFragmentByTag(mFragmentManager.getCurrentTag());
		if (fragment instanceof AddressManagerFragment) {
			((AddressManagerFragment) fragment).onRequestFailed();
		} else {
			((AddressSelectorFragment) fragment).onRequestFailed();
		}
	}

	public void switchFragment() {
		String tag = null;
		// The fragment always gets an empty argument bundle.
		Bundle arguments = new Bundle();
		switch (mType) {
		case ADDRESS_PICKER:
			tag = AddressSelectorFragment.class.getName();
			mActionBar.setTitle(R.string.address_title_select);
			break;

		case ADDRESS_MANAGER:
		default:
			tag = AddressManagerFragment.class.getName();
			mActionBar.setTitle(R.string.address_title);
			break;
		}
		mFragmentManager.replaceFragment(tag, arguments);
	}
}
