/*
 * Fills each notice row of a list from NoticeItem data, reusing inflated rows through
 * CustomerHolder. getView first resets a row to its default look, then collapses older notices:
 * the first status-2 item that directly follows a status-1 item becomes a show-history link, and
 * every later row is hidden until that link is tapped. The collapse state lives in isShowHistory,
 * isShowReaded and historyPos, which are shared across all getView calls. The host activity's
 * load-more is switched off while the list is collapsed and back on after expansion.
 * backAfterFollow only reports a follow result as a toast.
 */
package com.valsaro.weshop.module.im;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.ImageSuffix;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.utils.AppUtils;
import com.makeramen.RoundedImageView;

import java.util.List;

public class MyNoticeAdapter extends BaseWeShopAdapter<NoticeItem> {
	private ImageView imgFollow;
	private TextView tvFollow;
	private LinearLayout llFollow;
	private int pos;

	public MyNoticeAdapter(Activity activity, List<NoticeItem> data) {
		super(activity, data);
	}

	/**
	 * This initializer runs after super(activity, data), so it sees whatever mActivity the base
	 * constructor set.
	 */
	private int dp12 = AppUtils.dpToPx(mActivity, 12);
	/**
	 * Integer math: a dp12 of 36 px gives 36 * 9 / 12 = 27.
	 */
	private int dp9 = dp12 * 9 / 12;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerHolder customerHolder = null;
		// Only a freshly inflated row looks up its child views; a recycled row gets them back from
		// its tag, so the holder and the tag must be set together.
		if (convertView == null) {
			customerHolder = new CustomerHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.custom_serve_item, null);
			customerHolder.imgCPorPrait = (RoundedImageView) convertView.findViewById(R.id.img_cport_port);
			customerHolder.tvCName = (TextView) convertView.findViewById(R.id.tv_cname);
			customerHolder.tvCMessage = (TextView) convertView.findViewById(R.id.tv_cmessage);
			customerHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			customerHolder.ivHeart = (ImageView) convertView.findViewById(R.id.iv_heart);
			customerHolder.ivMoment = (ImageView) convertView.findViewById(R.id.iv_moment);
			customerHolder.llCFollow = (LinearLayout) convertView.findViewById(R.id.ll_cfollow);
			customerHolder.tvCFollow = (TextView) convertView.findViewById(R.id.tv_cfollow);
			customerHolder.ivCFollow = (ImageView) convertView.findViewById(R.id.iv_cfollow);
			customerHolder.llShowHistory = (LinearLayout) convertView.findViewById(R.id.ll_show_history);
			customerHolder.llNotice = (LinearLayout) convertView.findViewById(R.id.ll_notice_layout);
			customerHolder.tvShowHistory = (TextView) convertView.findViewById(R.id.tv_show_history);
			convertView.setTag(customerHolder);

		} else {
			customerHolder = (CustomerHolder) convertView.getTag();
		}
		// Recycled rows keep whatever visibility their last item left, so every row starts as a
		// normal visible notice before the rules below hide parts of it.
		customerHolder.llShowHistory.setVisibility(View.GONE);
		customerHolder.llNotice.setVisibility(View.VISIBLE);

		final NoticeItem item = mData.get(position);
		// Divider rule: with statuses 1,1,2,2 and history not yet expanded, position 2 shows only
		// the show-history link, historyPos becomes 2, and the activity stops loading more pages.
		// Position 0 can never be the divider. mActivity must be a C2CMyMessageActivity or the
		// cast throws.
		if (item.mStatus == 2 && position > 0 && mData.get(position - 1).mStatus == 1 && !isShowReaded) {
			customerHolder.llNotice.setVisibility(View.GONE);
			customerHolder.llShowHistory.setVisibility(View.VISIBLE);
			isShowHistory = true;
			historyPos = position;
			((C2CMyMessageActivity) mActivity).setmCanLoadMore(false);
		}

		// Continuing that example, position 3 is hidden entirely; this relies on historyPos having
		// been set when the divider row was bound in an earlier call.
		if (isShowHistory && position > historyPos && !isShowReaded) {
			customerHolder.llNotice.setVisibility(View.GONE);
			customerHolder.llShowHistory.setVisibility(View.GONE);
		}

		// Tapping the link turns collapsing off for good, since nothing in this class sets
		// isShowReaded back to false. It then redraws every row and allows loading more again.
		customerHolder.tvShowHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isShowReaded = true;
				isShowHistory = false;
				notifyDataSetChanged();
				((C2CMyMessageActivity) mActivity).setmCanLoadMore(true);
			}
		});

		// These defaults hide the action-specific views, so a recycled row drops the icons of its
		// previous item; the switch then shows only what this action needs.
		customerHolder.tvCName.setText(item.mNick);
		customerHolder.ivHeart.setVisibility(View.GONE);
		customerHolder.ivMoment.setVisibility(View.GONE);
		customerHolder.llCFollow.setVisibility(View.GONE);
		customerHolder.tvCMessage.setText(item.getMessage());
		customerHolder.tvTime.setText(item.mGmtCreate);
		// A like shows the heart and the item image, a follow shows only the follow button, and
		// any other action shows just the image.
		switch (item.mAction) {
		case NoticeItem.ACTION_TYPE_LIKE:
			customerHolder.ivHeart.setVisibility(View.VISIBLE);
			customerHolder.ivMoment.setVisibility(View.VISIBLE);
			WeShopApplication.getApp().displayImage(item.mImg, customerHolder.ivMoment, WeShopApplication.getApp().getImageOptions(ImageSize.Square_120_120), WeShopApplication.getApp().getImageLoadingListener(ImageSize.Square_120_120));
			break;

		case NoticeItem.ACTION_TYPE_CONCERNED:
			// 关注
			customerHolder.llCFollow.setVisibility(View.VISIBLE);
			// mIsFollow picks the button style: 1 is followed, 2 is mutual, 3 shows no button, and
			// any other value gets the not-followed style.
			if (item.mIsFollow == 1) {
				// 关注了
				customerHolder.llCFollow.setVisibility(View.VISIBLE);
				customerHolder.tvCFollow.setText("已关注");
				customerHolder.tvCFollow.setTextColor(mActivity.getResources().getColor(R.color.fl_del_d));
				customerHolder.llCFollow.setBackgroundResource(R.drawable.followed_background);
				customerHolder.ivCFollow.setImageResource(R.drawable.followed_cancel_icon);
			} else if (item.mIsFollow == 2) {
				// 互相关注
				customerHolder.llCFollow.setVisibility(View.VISIBLE);
				customerHolder.tvCFollow.setText("互相关注");
				customerHolder.tvCFollow.setTextColor(mActivity.getResources().getColor(R.color.fl_del_d));
				customerHolder.llCFollow.setBackgroundResource(R.drawable.followed_background);
				customerHolder.ivCFollow.setImageResource(R.drawable.followed_cancel_other);
			} else if (item.mIsFollow == 3) {
				customerHolder.llCFollow.setVisibility(View.GONE);
			} else {
				customerHolder.llCFollow.setVisibility(View.VISIBLE);
				customerHolder.tvCFollow.setText(mActivity.getString(R.string.not_followed));
				customerHolder.tvCFollow.setTextColor(mActivity.getResources().getColor(R.color.title_color));
				customerHolder.llCFollow.setBackgroundResource(R.drawable.not_followed_background);
				customerHolder.ivCFollow.setImageResource(R.drawable.not_followed_icon);
			}
			break;
		default:
			customerHolder.ivMoment.setVisibility(View.VISIBLE);
			customerHolder.tvCMessage.setText(item.getMessage());
			WeShopApplication.getApp().displayImage(item.mImg, customerHolder.ivMoment, WeShopApplication.getApp().getImageOptions(ImageSize.Square_120_120), WeShopApplication.getApp().getImageLoadingListener(ImageSize.Square_120_120));

			break;
		}

		LinearLayout llCFollow = customerHolder.llCFollow;
		TextView tvCFollow = customerHolder.tvCFollow;
		ImageView ivCFollow = customerHolder.ivCFollow;
		// Stores the sender uid on the avatar view under the account_default_icon id key, so it
		// can be read back with getTag of that same key.
		WeShopApplication.getApp().loadImage(item.mAvaTar, customerHolder.imgCPorPrait, ImageSuffix.Small, ImageSize.Avatar_240_240);
		customerHolder.imgCPorPrait.setTag(R.id.account_default_icon, item.mFromUid);
		return convertView;
	}

	/**
	 * Turns a follow result into a toast. A false flag shows the cannot-follow-yourself message;
	 * otherwise type 1 means followed, 2 means mutual, and any other value means unfollowed.
	 */
	public void backAfterFollow(boolean flag, int type) {
		if (flag) {
			if (type == 1) {
				AppUtils.showToast("关注成功");
			} else if (type == 2) {
				AppUtils.showToast("互相关注成功");
			} else {
				AppUtils.showToast("取消关注成功");
			}

		} else {
			AppUtils.showToast("不能关注自己哟");
		}
	}

	/**
	 * Collapse state kept across getView calls; historyPos only matters while isShowHistory is
	 * true.
	 */
	boolean isShowHistory, isShowReaded;
	private int historyPos;
}
