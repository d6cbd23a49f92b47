package com.valsaro.weshop.module.im;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.im.xmppsdk.bean.IMContacts;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.ao;
import com.valsaro.weshop.views.CircleImageView;

import java.util.List;

public class MessageCenterAdapter extends BaseWeShopAdapter<IMContacts> {

	private TextView tvFollow;
	private LinearLayout llFollow;
	private ImageView imgFollow;

	public MessageCenterAdapter(Activity act, List<IMContacts> data) {
		super(act, data);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every branch below must set each view, or a reused row keeps the
		// previous contact's text, time or badge.
		CustomerHolder customerHolder = null;
		if (convertView == null) {
			customerHolder = new CustomerHolder();
			convertView = LayoutInflater.from(this.mActivity).inflate(
					R.layout.item_msg_center, null);
			customerHolder.imgCPorPrait = (CircleImageView) convertView
					.findViewById(R.id.img_c_portrait);
			customerHolder.tvCName = (TextView) convertView
					.findViewById(R.id.tv_c_name);
			customerHolder.tvCMessage = (TextView) convertView
					.findViewById(R.id.tv_c_message);
			customerHolder.tvNum = (TextView) convertView
					.findViewById(R.id.tv_new_num);
			customerHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_c_time);
			convertView.setTag(customerHolder);
		} else {
			customerHolder = (CustomerHolder) convertView.getTag();
		}

		final IMContacts imContacts = mData.get(position);

		customerHolder.tvCName.setText(imContacts.d);

		// A null j, or a null msgIMTxt inside it, leaves the message text empty.
		if (imContacts.j != null) {
			StringBuilder sb = new StringBuilder();
			if (imContacts.j.msgIMTxt != null) {
				for (int i = 0; i < imContacts.j.msgIMTxt.size(); i++) {

					sb.append(imContacts.j.msgIMTxt.get(i).a());
                }
			}

			customerHolder.tvCMessage.setText(sb.toString());
		} else {
			customerHolder.tvCMessage.setText("");
		}
		// Only positive g values are formatted; zero or negative leaves the time blank.
		if (imContacts.g > 0) {
			customerHolder.tvTime.setText(ao.e(imContacts.g));
		} else {
			customerHolder.tvTime.setText("");
		}

		// The badge hides only at exactly zero; any other value, negative included, is shown as
		// its number.
		if (imContacts.h == 0) {
			customerHolder.tvNum.setVisibility(View.GONE);
		} else {
			customerHolder.tvNum.setVisibility(View.VISIBLE);
			customerHolder.tvNum.setText(imContacts.h + "");
		}

		if (!TextUtils.isEmpty(imContacts.e)) {
			WeShopApplication.getApp().a(imContacts.e,
					customerHolder.imgCPorPrait);
        }

		// The listener is set again on every bind, so a recycled row opens the contact it now
		// shows.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				C2CIMParams cIMParams = new C2CIMParams();
				cIMParams.setmUid(imContacts.c);
				cIMParams.setmAvater(imContacts.e);
				cIMParams.setmNick(imContacts.d);
				cIMParams.setFrom("message_center");

				IntentUtils.jumpToIM(mActivity, cIMParams);
			}
		});
		return convertView;
	}

	class CustomerHolder {
		CircleImageView imgCPorPrait;
		TextView tvCName;
		TextView tvCMessage;
		TextView tvNum;
		TextView tvTime;
	}

}
