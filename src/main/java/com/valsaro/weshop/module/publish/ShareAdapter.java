/*
 * Fills a list of share targets from two parallel arrays of resource ids, one for label strings
 * and one for icons, both read at the same position. Each row is inflated once and its views are
 * cached in a ShareViewHolder kept as the row's tag, so reused rows are only rebound. A click
 * casts the context to C2CShareActivity, so the adapter must be built with that activity or the
 * click throws ClassCastException. The row position is mapped to a platform id through
 * C2CShareActivity.changeToId, and the activity's moment id, share type, intro and image make up
 * what is shared.
 */
package com.valsaro.weshop.module.publish;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseActivity;

public class ShareAdapter extends BaseAdapter {

	 Context context;

	private ShareViewHolder viewHolder;
	private LayoutInflater inflater;
	/**
	 * The row count comes from mTexts alone, so mRes must be at least as long as mTexts or binding
	 * a row will index past its end.
	 */
	private Integer[] mTexts;
	private Integer[] mRes;

	public ShareAdapter(Context context, Integer[] texts, Integer[] res) {
		this.context = context;
		mTexts = texts;
		mRes = res;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mTexts.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ShareViewHolder(this);

			convertView = inflater.inflate(R.layout.list_item_share, null);
			viewHolder.shareImage = (ImageView) convertView
					.findViewById(R.id.iv_share);
			viewHolder.shareText = (TextView) convertView
					.findViewById(R.id.tv_share);
			viewHolder.view = convertView;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ShareViewHolder) convertView.getTag();
		}
		// Binding runs for new and recycled rows alike, because a recycled row still shows the
		// previous position's label, icon and click listener.
		refreshView(viewHolder, position);
		return convertView;
	}

	private void refreshView(ShareViewHolder viewHolder, final int position) {

		viewHolder.shareText.setText(mTexts[position]);
		viewHolder.shareImage.setImageResource(mRes[position]);
		viewHolder.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// platform id 10 closes the share screen instead of sharing
				if (C2CShareActivity.changeToId(position) == 10) {
					((C2CShareActivity) context).onBackPressed();
				} else {
					// The detail link carries the activity's moment id, and the type parameter is
					// added only when mShareType is non-empty; for example, id 42 with type "c"
					// ends in "?id=42&type=c", while an empty type leaves just "?id=42".
					String url = "http://m.shop.example/product/detail_v1.html?id=" + ((C2CShareActivity) context).mMomentId;
                    if (!TextUtils.isEmpty(((C2CShareActivity) context).mShareType))
                    {
                        url += "&type=" + ((C2CShareActivity) context).mShareType;
                    }
                    ((BaseActivity) context).shareToPlatform(C2CShareActivity.changeToId(position)
                            , ((C2CShareActivity) context).mIntroduce,
							url,
							((C2CShareActivity) context).mImg, context.getResources().getString(R.string.app_name), "", 0);
				}
			}
		});
	}

}
