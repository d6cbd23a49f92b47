/*
 * Turns a list of Address objects into rows for a list view. Rows are reused through a view holder
 * kept in each row's tag. Binding sets the name, phone, default marker and region-plus-detail
 * text, and a row tap goes to an optional AddressClickListener.
 */
package com.valsaro.weshop.module.address;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.views.CustomImageView;

import java.util.List;

/**
 * 地址适配器。
 */
public class AddressAdapter extends BaseWeShopAdapter<Address>{

	/**
	 * May be null; taps are then ignored.
	 */
	AddressClickListener mAddressClickListener;

	/**
	 * 构造函数。
	 * 
	 * @param activity
	 *            地址列表所属的Activity。
	 */
	public AddressAdapter(Activity activity, List<Address> addressList) {
		super(activity, addressList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// mData comes from the base adapter; in the manager it is the fragment's own list, which
		// refreshView changes in place before notifying.
		final Address address = mData.get(position);
		AddressHolder holder;
		if (convertView == null) {
			// Inflated with no parent; the root must be a RelativeLayout, since it is cast to one
			// below.
			convertView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.adapter_address_option, null);
			holder = new AddressHolder();
			holder.rlContainer = (RelativeLayout) convertView;
			holder.rlInformation = (RelativeLayout) convertView.findViewById(R.id.rl_info);

			holder.ivDefault = (CustomImageView) convertView.findViewById(R.id.iv_default);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);

			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);

			convertView.setTag(holder);
		} else {
			holder = (AddressHolder) convertView.getTag();
		}
		refreshView(address, holder);
		return convertView;
	}

	public void setAddressClickListener(AddressClickListener addressClickListener) {
		mAddressClickListener = addressClickListener;
	}

	/**
	 * 绑定地址到视图。
	 * 
	 * @param address
	 *            地址对象。
	 * @param holder
	 *            视图控制器。
	 */
	private void refreshView(final Address address, AddressHolder holder) {
		// The click listener is set again on each bind because a recycled row would otherwise
		// report the address it showed before.
		holder.rlContainer.setClickable(true);
		holder.rlContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAddressClickListener != null) {
					mAddressClickListener.onAddressClicked(address);
				}
			}
		});

		// The dimension is in pixels; only the info block's left padding is fixed at 15dp.
		int padding = (int) mActivity.getResources().getDimension(R.dimen.default_margin);
		holder.rlContainer.setPadding(padding, padding, padding, 0);
		holder.rlInformation.setPadding(AppUtils.dpToPx(mActivity, 15.0F), padding, padding, padding);
		// Only the value 1 shows the marker. Both branches set visibility because a recycled row
		// keeps its last state.
		if (address.mIsDefault == 1) {
			holder.ivDefault.setVisibility(View.VISIBLE);
		} else {
			holder.ivDefault.setVisibility(View.GONE);
		}
		holder.tvName.setText(address.mName);
		holder.tvPhone.setText(address.mPhone);
		// Region and detail are joined with no separator.
		holder.tvAddress.setText(address.getRegion() + address.mDetail);
	}

	public interface AddressClickListener {

		public void onAddressClicked(Address address);
	}

	class AddressHolder {

		public RelativeLayout rlContainer;
		public RelativeLayout rlInformation;
		public CustomImageView ivDefault;
		public TextView tvName;
		public TextView tvPhone;
		public TextView tvAddress;
	}
}
