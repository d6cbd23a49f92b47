/*
 * Lists users who can be tagged. Each row shows the nick, an auth badge built from the
 * verification text and type, and the avatar loaded at small size through the application's shared
 * image loader. Rows are inflated from list_item_tag_people once and then reused through the
 * TagPeopleViewHolder kept in the view's tag.
 */
package com.valsaro.weshop.module.publish;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.ImageSuffix;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.views.C2CAuthView;
import com.valsaro.weshop.views.CircleImageView;

import java.util.List;

public class TagPeopleAdapter extends BaseWeShopAdapter<TagItem.UserInfo> {

	public TagPeopleAdapter(Activity activity, List<TagItem.UserInfo> list) {
		super(activity, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TagPeopleViewHolder holder;
		if (convertView == null) {
			holder = new TagPeopleViewHolder(this);
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.list_item_tag_people, null);
			holder.civ = (CircleImageView) convertView
					.findViewById(R.id.civ);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.authView = (C2CAuthView) convertView
					.findViewById(R.id.auth_view);
			holder.divider = convertView
					.findViewById(R.id.divider);
			convertView.setTag(holder);
		} else {
			holder = (TagPeopleViewHolder) convertView
					.getTag();
		}
		// The name, both badge values and the avatar are all set on every call, so a recycled row
		// shows the current user's text, badge and picture rather than the previous user's.
		holder.tv_name.setText(mData.get(position).mNick);
		holder.authView.setAuthInfo(mData.get(position).mVeryText);
		holder.authView.setAuthIcon(mData.get(position).mVeryType);
		WeShopApplication.getApp().loadImage(
				mData.get(position).mAvatar, holder.civ,
				ImageSuffix.Small,ImageSize.Avatar_240_240);
		return convertView;
	}

}
