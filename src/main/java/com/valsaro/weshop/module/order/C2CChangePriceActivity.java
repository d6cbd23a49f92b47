/*
 * Lets the user change the price of one order item. The original price, in hundredths, and the
 * item id come from the intent, and the price is shown as a two-decimal amount. The button rejects
 * an empty entry or a lone "." and then sends a ChangePriceRequest. On success it opens
 * C2COrderManageActivity and finishes; otherwise it shows the server's message or the exception.
 */
package com.valsaro.weshop.module.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;

public class C2CChangePriceActivity extends BaseSwipeBackActivity {
	EditText mChangedPrice;
	private TextView mOriginPrice;
	private Button mChange;
	/**
	 * Original price in hundredths of the currency unit; it is 0 when the extra is absent.
	 */
	private int mPrice;
	private ChangePriceRequest mChangePriceRequest;
	/**
	 * Item id sent with the request; it is 0 when the extra is absent.
	 */
	private int mOiid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_change_price);
		mPrice = getIntent().getIntExtra("origin_price", 0);
		mOiid = getIntent().getIntExtra("oiid", 0);
		initViews();
	}

	public void initViews() {
		// The action bar may be absent, so it is configured only when present.
		if (mActionBar != null) {
			mActionBar.setTitle("修改价格");
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
		mOriginPrice = (TextView) findViewById(R.id.origin_price);
		mChange = (Button) findViewById(R.id.btn_change);
		mChangedPrice = (EditText) findViewById(R.id.et_price);
		mChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two entries checked here are rejected before parsing, since Float.valueOf in
				// changePrice throws on an empty string and on ".".
				if (TextUtils.equals(mChangedPrice.getText().toString(), "")) {
					AppUtils.showToast("价格不能为空");
					return;
				} 
				if (TextUtils.equals(mChangedPrice.getText().toString(), ".")) {
					AppUtils.showToast("请输入正确的价格");
					return;
				}
				changePrice();
			}
		});
		// Example: an mPrice of 1250 is shown as "12.50".
		mOriginPrice.setText(String.format("%.2f", mPrice / 100.00));
	}

	public void changePrice() {
		// A request already pending is finished and dropped, so each tap leaves only the newest
		// request in the slot.
		if (mChangePriceRequest != null) {
			mChangePriceRequest.finish();
			mChangePriceRequest = null;
		}
		mChangePriceRequest = new ChangePriceRequest();
		// The entered amount is converted to whole cents. For example, "12.5" is sent as 1250 and
		// "0.53" as 53, rounded rather than the float product 52.999996.
		mChangePriceRequest.setOiid(mOiid).setPrice(Math.round(Float.valueOf(mChangedPrice.getText().toString()) * 100));
		mChangePriceRequest.setRequestListener(mApiRequestListener);
		this.addRequestToQueue(mChangePriceRequest);
	}

	private ApiRequestListener mApiRequestListener = new ApiRequestListener<CommonData>() {

		@Override
		public void onComplete() {

		}

		@Override
		public void onSuccess(CommonData result) {
			// When the server returns success false, its message is shown and the page stays open
			// so the user can try again.
			if (result.success) {
				AppUtils.showToast("修改成功");
				// A successful change opens the order management screen with a left-side animation
				// and closes this page.
				Intent intent = new Intent(C2CChangePriceActivity.this, C2COrderManageActivity.class);
				IntentUtils.startActivityAnimFromLeft(C2CChangePriceActivity.this, intent);
				finish();
			} else {
				AppUtils.showToast(result.message);
			}
		}

		@Override
		public void onError(Exception e) {
			// Network and parsing failures are reported through the base activity's message
			// display.
			showExceptionMessage(e);
		}
	};
}
