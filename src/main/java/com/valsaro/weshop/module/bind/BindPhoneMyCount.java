/*
 * Locks the get-code button and shows the seconds left, then unlocks it and restores the plain
 * label when time runs out.
 */
package com.valsaro.weshop.module.bind;

import android.os.CountDownTimer;

import com.valsaro.weshop.R;

class BindPhoneMyCount extends CountDownTimer {

	final BindPhoneFragment fragment;
	public BindPhoneMyCount(BindPhoneFragment fragment, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.fragment = fragment;
	}

	@Override
	public void onFinish() {
		// mGetCode is assigned in onCreateView, so it is checked before use.
		if (fragment.mGetCode != null) {
			fragment.mGetCode.setEnabled(true);
			fragment.mGetCode.setText(fragment.getString(R.string.get_code_2));
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (fragment.mGetCode != null) {
			fragment.mGetCode.setEnabled(false);
			// Example: millisUntilFinished 30999 shows (30), since integer division drops the
			// fraction of a second.
			fragment.mGetCode.setText("(" + millisUntilFinished / 1000 + ")..." + fragment.getString(R.string.get_code_2));
		}
	}

}
