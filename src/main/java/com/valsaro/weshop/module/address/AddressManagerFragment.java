/*
 * Lists the user's addresses over an empty view that moves through fetching, empty and failed
 * states. It opens AddressItemActivity to add an address, or to edit a tapped one. AddressActivity
 * feeds it through refreshView and onRequestFailed. A RESULT_OK return from the editor makes the
 * activity reload.
 */
package com.valsaro.weshop.module.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.valsaro.weshop.R;
import com.valsaro.weshop.views.EmptyView;
import com.valsaro.weshop.views.MotionTrackListView;

import java.util.List;

public class AddressManagerFragment extends SherlockFragment {

	AddressActivity mActivity;

	private AddressAdapter mAdapter;
	private List<Address> mAddressList;

	EmptyView mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_address_manager, container, false);

		MotionTrackListView listView = (MotionTrackListView) rootView.findViewById(R.id.lv_address);

		mEmptyView = (EmptyView) rootView.findViewById(R.id.ev_address);
		// Starts as fetching because the activity queues its list request before this view exists.
		mEmptyView.resetAsFetching();
		listView.setEmptyView(mEmptyView);

		rootView.findViewById(R.id.tv_add_address).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AddressItemActivity.class);
				// Request code 1 must match the check in onActivityResult. An add passes no extra,
				// while an edit passes the Address as a Parcelable.
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		// The cast requires the host to be AddressActivity.
		mActivity = (AddressActivity) getActivity();
		// The same list object goes to the adapter, so refreshView's in-place changes are what the
		// adapter draws.
		mAddressList = mActivity.getAddressList();
		mAdapter = new AddressAdapter(mActivity, mAddressList);
		listView.setAdapter(mAdapter);

		mAdapter.setAddressClickListener(new AddressAdapter.AddressClickListener() {

			@Override
			public void onAddressClicked(Address address) {
				Intent intent = new Intent(getActivity(), AddressItemActivity.class);
				intent.putExtra(AddressActivity.ADDRESS, address);

				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		return rootView;
	}

	public void refreshView(List<Address> addressList) {
		// Cleared in place rather than reassigned because the adapter holds this reference.
		mAddressList.clear();
		if (addressList != null) {
			mAddressList.addAll(addressList);
		}
		// When the list is not empty, the list view hides the empty view on its own.
		if (addressList == null || addressList.isEmpty()) {
			mEmptyView.resetAsEmpty(R.string.no_address, -1, null);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void onRequestFailed() {
		// Retry reloads through the activity and puts the empty view back to fetching.
		mEmptyView.resetAsFailed(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.refreshAddress();
				mEmptyView.resetAsFetching();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancels and other request codes leave the list as it is.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			((AddressActivity) getActivity()).refreshAddress();
		}
	}
}
