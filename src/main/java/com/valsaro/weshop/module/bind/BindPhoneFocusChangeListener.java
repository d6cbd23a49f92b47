/*
 * Re-arms the get-code button when the user edits the phone number: on losing focus, a numeric
 * value that differs from the number the last code went to cancels the running countdown.
 */
package com.valsaro.weshop.module.bind;

import android.text.TextUtils;
import android.view.View;

import com.valsaro.weshop.R;
import com.valsaro.weshop.utils.AppUtils;

class BindPhoneFocusChangeListener implements View.OnFocusChangeListener {

	final BindPhoneFragment fragment;

	BindPhoneFocusChangeListener(BindPhoneFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus
				&& (!TextUtils.equals(fragment.mEdtPhoneNum.getText().toString(), fragment.mPhoneNum)
						&& AppUtils.isNumber(fragment.mEdtPhoneNum.getText().toString()))) {
			// myCount is set to null in onDetach, so it is checked before cancelling.
			if (fragment.myCount != null) {
				fragment.myCount.cancel();
			}
			// Re-enabling here lets the user request a code for the new number without waiting out
			// the lockout.
			fragment.mGetCode.setEnabled(true);
			fragment.mGetCode.setText(fragment.getString(R.string.get_code_2));
		}
	}

}
