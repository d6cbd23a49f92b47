/*
 * Shows a list of tag strings as clickable rows and returns the tapped string to whoever started
 * the hosting screen. Rows are recycled through a holder kept in each view's tag. A tap reads the
 * host's mFromPicFilter flag, puts the string under "content" or "topic", sets RESULT_OK and
 * finishes the host.
 */
package com.valsaro.weshop.module.publish;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseWeShopAdapter;

import java.util.List;

public class HotTagAdapter extends BaseWeShopAdapter<String> {

	public HotTagAdapter(Activity act, List<String> data) {
		super(act, data);
	}
	
	/**
	 * Stores the given list itself, not a copy, then redraws the rows.
	 */
	public void setData(List<String> data){
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.item_hot_tag, null);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv.setText(mData.get(position));
		viewHolder.tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The host must be a C2CAddTagActivity, or this cast throws ClassCastException.
				if (((C2CAddTagActivity) mActivity).mFromPicFilter == 1) {
					Intent intent = mActivity.getIntent();
					intent.putExtra("content", mData.get(position));
					// Re-putting x and y guarantees both extras exist; if x was absent it is
					// returned as 0f.
					intent.putExtra("x", intent.getFloatExtra("x", 0f));
					intent.putExtra("y", intent.getFloatExtra("y", 0f));
					mActivity.setResult(Activity.RESULT_OK, intent);
					mActivity.finish();
				} else {

					String topic = mData.get(position);
					Intent intent = mActivity.getIntent();
					intent.putExtra("topic", topic);
					// Likewise guarantees "add_pre" is returned, as 0 when the caller never set
					// it.
					intent.putExtra("add_pre",intent.getIntExtra("add_pre",0));
					mActivity.setResult(Activity.RESULT_OK, intent);
					mActivity.finish();
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}
}
