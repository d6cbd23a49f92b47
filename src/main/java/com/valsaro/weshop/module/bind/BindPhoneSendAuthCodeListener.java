/*
 * Handles the result of BindPhoneFragment's auth-code request. onComplete closes the shared
 * progress dialog and clears it. On a response with the success flag, it saves the number and
 * restarts a 60000/1000 countdown; otherwise it shows the server's message.
 */
package com.valsaro.weshop.module.bind;

import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.PreferenceUtils;

class BindPhoneSendAuthCodeListener implements ApiRequestListener<CommonData> {

	final BindPhoneFragment fragment;

	BindPhoneSendAuthCodeListener(BindPhoneFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onComplete() {
		if (fragment.mProgressDialog != null) {
			fragment.mProgressDialog.dismiss();
			fragment.mProgressDialog = null;
		}
	}

	@Override
	public void onSuccess(CommonData result) {
		if (result.success) {
			// Stores the number with PreferenceUtils, the same helper that onResume queries to
			// restore a countdown.
			PreferenceUtils.saveAuthCode(fragment.getActivity(), fragment.mPhoneNum);
			// Any running timer is cancelled before a fresh one is started, so only one timer
			// updates the button.
			if (fragment.myCount != null) {
				fragment.myCount.cancel();
			}
			fragment.myCount = new BindPhoneMyCount(fragment, 60000, 1000);
			fragment.myCount.start();
		} else {
			AppUtils.showToast(result.message);
		}
	}

	@Override
	public void onError(Exception e) {
		// getActivity() is null once the fragment is detached, so an error arriving then is
		// dropped.
		if (fragment.getActivity() != null) {
			((BaseActivity) fragment.getActivity()).handleException(e);
		}

	}

}
