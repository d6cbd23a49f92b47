/*
 * Handles the reply to the bind request sent with the token. On success it clears the saved code,
 * sets the cached user's telephone and verified flag, records the number through
 * PreferenceUtils.addEmail, and closes the screen when hosted by BindActivity. A failed result
 * shows the server message, and exceptions are passed to the hosting BaseActivity.
 */
package com.valsaro.weshop.module.bind;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.module.login.UserInfoModel;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.PreferenceUtils;

class ThirdLoginBindPhoneListener implements ApiRequestListener<CommonData> {

	final BindPhoneForThirdLoginFragment fragment;

	ThirdLoginBindPhoneListener(BindPhoneForThirdLoginFragment fragment) {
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
			// Removes the saved code so a later onResume does not bring back a spent code and
			// countdown.
			PreferenceUtils.clearAuthCode(fragment.getActivity());
			fragment.mBeibeiUserInfo = WeShopApplication.getApp().getUserInfo();
			if (fragment.mBeibeiUserInfo != null) {
				fragment.mBeibeiUserInfo.mTelephone = fragment.mPhoneNum;
				// A missing MultiSign is created so the verified flag can always be written.
				if(fragment.mBeibeiUserInfo.mMultiSign == null)
				{
					fragment.mBeibeiUserInfo.mMultiSign = new UserInfoModel.MultiSign();
				}
				fragment.mBeibeiUserInfo.mMultiSign.mTelephoneVerified = true;
				WeShopApplication.getApp().setUserInfo(fragment.mBeibeiUserInfo);
				// Runs only when cached user info exists, after the updated object has been stored
				// back.
				PreferenceUtils.addEmail(fragment.mApp, fragment.mPhoneNum);
			}

			if (fragment.getActivity() instanceof BindActivity) {
				fragment.getActivity().finish();
			}
		} else {
			AppUtils.showToast(result.message);
		}
	}

	@Override
	public void onError(Exception e) {
		// The activity is cast to BaseActivity, so any host must extend it.
		if (fragment.getActivity() != null) {
			((BaseActivity) fragment.getActivity()).handleException(e);
		}
	}

}
