/*
 * Handles the reply to VerifyPhoneFragment's verify request. It dismisses the progress dialog in
 * onComplete. On success it marks the telephone as verified in the fragment's cached user info,
 * stores that info back in the application and closes the activity. On failure it shows the server
 * message, and exceptions go to the hosting BaseActivity.
 */
package com.valsaro.weshop.module.bind;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.module.login.UserInfoModel;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;

class VerifyCodeListener implements ApiRequestListener<CommonData> {
    final VerifyPhoneFragment fragment;

    VerifyCodeListener(VerifyPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        if (fragment.mProgressDialog != null) {
            fragment.mProgressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(CommonData data) {
        if (data.success) {
            if (fragment.userInfo != null) {
                // Creates MultiSign when it is missing, so the verified flag can always be set.
                if (fragment.userInfo.mMultiSign == null) {
                    fragment.userInfo.mMultiSign = new UserInfoModel.MultiSign();
                }
                fragment.userInfo.mMultiSign.mTelephoneVerified = true;
                // Writes the updated model back, so later reads of the application's user info see
                // the verified flag.
                WeShopApplication.getApp().setUserInfo(fragment.userInfo);
            }
            // Null when the fragment is already detached; the finish is then skipped.
            if (fragment.getActivity() != null) {
                fragment.getActivity().finish();
            }
        } else {
            AppUtils.showToast(data.message);
        }
    }

    @Override
    public void onError(Exception error) {
        if (fragment.getActivity() != null) {
            ((BaseActivity) fragment.getActivity()).handleException(error);
        }
    }
}
