/*
 * Handles the get-code tap on BindPhoneForThirdLoginFragment: it copies the phone field into the
 * fragment, shows an error toast if AppUtils.isNumber rejects it, and otherwise calls
 * sendAuthCode.
 */
package com.valsaro.weshop.module.bind;

import android.view.View;

import com.valsaro.weshop.R;
import com.valsaro.weshop.utils.AppUtils;

class ThirdLoginGetCodeClickListener implements View.OnClickListener {

	final BindPhoneForThirdLoginFragment fragment;
	ThirdLoginGetCodeClickListener(BindPhoneForThirdLoginFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// The number is written to the fragment first because sendAuthCode and the send listener
		// both read mPhoneNum.
		fragment.mPhoneNum = fragment.mEdtPhoneNum.getText().toString();
		if (!AppUtils.isNumber(fragment.mPhoneNum)) {
			AppUtils.showToast(fragment.getString(R.string.err_phone_num));
			return;
		}
		fragment.sendAuthCode();
	}

}
