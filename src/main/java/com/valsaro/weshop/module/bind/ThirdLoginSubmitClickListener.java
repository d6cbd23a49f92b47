/*
 * Handles the submit tap on BindPhoneForThirdLoginFragment. It copies the number and code into the
 * fragment, checks them with AppUtils.isNumber and CODE_PT, shows an error toast on the first
 * failure, and otherwise calls bindPhone, which also sends the login token.
 */
package com.valsaro.weshop.module.bind;

import android.view.View;

import com.valsaro.weshop.R;
import com.valsaro.weshop.utils.AppUtils;

class ThirdLoginSubmitClickListener implements View.OnClickListener {

	final BindPhoneForThirdLoginFragment fragment;

	ThirdLoginSubmitClickListener(BindPhoneForThirdLoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.mPhoneNum = fragment.mEdtPhoneNum.getText().toString();
		fragment.mInputCode = fragment.mEdtInputCode.getText().toString();
		if (!AppUtils.isNumber(fragment.mPhoneNum)) {
			AppUtils.showToast(fragment.getString(R.string.err_phone_num));
			return;
		}

		// The whole code must be digits for matches() to succeed: "0815" passes, while "08 15" and
		// an empty field fail.
		if (!fragment.CODE_PT.matcher(fragment.mInputCode).matches()) {
			AppUtils.showToast(fragment.getString(R.string.err_fmt_code));
			return;
		}

		// 绑定手机
		fragment.bindPhone();
	}
}
