/*
 * Backs a sticky-header list of followed users for picking someone to mention. Rows show nickname,
 * intro and avatar, and headers come from each item's pinyin; getHeaderId and getHeaderView must
 * agree so that items sharing a first character fall under one header. Tapping a row records the
 * user in the host activity's local following store, writes the nickname into the activity's
 * intent and finishes it with RESULT_OK. Because of these casts the adapter only works inside
 * C2CAtActivity. setData swaps the list and redraws.
 */
package com.valsaro.weshop.module.publish;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.ImageSuffix;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.module.common.FollowingItem;
import com.valsaro.weshop.views.C2CAuthView;
import com.valsaro.weshop.views.CircleImageView;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FollowingAdapter extends BaseWeShopAdapter<FollowingItem> implements StickyListHeadersAdapter {

    public FollowingAdapter(Activity activity, List<FollowingItem> data) {
        super(activity, data);
    }

    /**
     * Replaces the list reference and redraws; the caller's list is used directly.
     */
    public void setData(List<FollowingItem> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChildViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.listitem_c2c_following, parent, false);
            holder = new ChildViewHolder();
            holder.itemContainer = convertView.findViewById(R.id.c2c_piv_item);
            holder.tv_name = (TextView) convertView.findViewById(R.id.c2c_piv_name);
            holder.tv_intro = (TextView) convertView.findViewById(R.id.c2c_piv_intro);
            holder.iv_avatar = (CircleImageView) convertView.findViewById(R.id.c2c_piv_avatar);
            holder.itemDivider = convertView.findViewById(R.id.c2c_piv_divider);
            holder.authView = (C2CAuthView) convertView.findViewById(R.id.auth_piv);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        final FollowingItem item = mData.get(position);
        // A new listener is attached on every bind, because the row view may have been recycled
        // from a different position.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host to be C2CAtActivity. The user is added to its local
                // store only when no entry with the same mUid exists, so repeated taps add no
                // duplicates.
                if (!((C2CAtActivity) mActivity).mBeibeiDB.hasFollowing(mData.get(position).mUid)) {
                    ((C2CAtActivity) mActivity).mBeibeiDB.addFollowing(mData.get(position));
                }
                // The result reuses the intent that started the activity, so any extras the caller
                // sent come back as well.
                Intent data = mActivity.getIntent();
                data.putExtra("at", mData.get(position).mNick);
                // Re-puts add_pre with its own value; when the caller sent none, it comes back as
                // 0.
                data.putExtra("add_pre", data.getIntExtra("add_pre", 0));
                mActivity.setResult(Activity.RESULT_OK, data);
                mActivity.finish();
            }
        });
        holder.tv_name.setText(item.mNick);
        holder.tv_intro.setText(item.mIntroduce);
        // The avatar is fetched through the application's image loader at the small suffix and
        // 240x240 avatar size.
        WeShopApplication.getApp().loadImage(mData.get(position).mAvatar, holder.iv_avatar, ImageSuffix.Small, ImageSize.Avatar_240_240);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.listitem_c2c_following_header_view, parent, false);
            holder = new HeaderViewHolder();
            holder.tvGroupName = (TextView) convertView.findViewById(R.id.c2c_header_view);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        String hearder;
        // Empty or null pinyin is grouped under "#". The "*" marker is labelled as recent
        // contacts, and anything else shows its first character.
        if (TextUtils.isEmpty(mData.get(position).mPinyin))
            hearder = "#";
        else if (TextUtils.equals(mData.get(position).mPinyin, "*"))
            hearder = "最近联系人";
        else
            hearder = mData.get(position).mPinyin.charAt(0) + "";

        holder.tvGroupName.setText(hearder);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {

        // The header id is the character code of the first pinyin character, so "abc" and "an"
        // share id 97. Empty pinyin uses '#' (35) to match the label in getHeaderView, and "*"
        // gets 42.
        if (TextUtils.isEmpty(mData.get(position).mPinyin)) {
            return (long) '#';
        }
        return mData.get(position).mPinyin.charAt(0);
    }

    /**
     * Caches the row's views so that recycled rows skip findViewById.
     */
    class ChildViewHolder {
        public View itemContainer;
        public TextView tv_name;
        public TextView tv_intro;
        public C2CAuthView authView;
        public CircleImageView iv_avatar;
        public View itemDivider;
    }

    class HeaderViewHolder {
        public TextView tvGroupName;
    }

}
