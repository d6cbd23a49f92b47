/*
 * Uses the same row pattern as the brand list but over DesInfo tags. Rows reuse the
 * list_item_brand layout, so tag names render like brand names, and a recycled view keeps its
 * TagDesViewHolder in its tag.
 */
package com.valsaro.weshop.module.publish;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseWeShopAdapter;

import java.util.List;

public class TagDesAdapter extends BaseWeShopAdapter<TagItem.DesInfo> {

	public TagDesAdapter(Activity activity, List<TagItem.DesInfo> list) {
		super(activity, list);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TagDesViewHolder holder;
		if (convertView == null) {
			holder = new TagDesViewHolder(this);
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.list_item_brand, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			holder.divider = convertView.findViewById(R.id.divider);
			convertView.setTag(holder);
		} else {
			holder = (TagDesViewHolder) convertView.getTag();
		}

		// The text is set on every call because a recycled row still shows the previous tag's
		// name.
		holder.tv
				.setText(mData.get(position).mName);
		return convertView;
	}

}
