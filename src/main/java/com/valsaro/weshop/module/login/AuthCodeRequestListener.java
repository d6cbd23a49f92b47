/*
 * Handles the reply to the verification-code request for ForgetByPhoneFragment, working directly
 * on that fragment's package-private dialog and countdown fields.
 */
package com.valsaro.weshop.module.login;

import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;

class AuthCodeRequestListener implements ApiRequestListener<CommonData> {

    final ForgetByPhoneFragment fragment;

    AuthCodeRequestListener(ForgetByPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        if (null != fragment.mProgressDialog) {
            fragment.mProgressDialog.dismiss();
            // Clearing the reference lets the fragment's next request create a new dialog.
            fragment.mProgressDialog = null;
        }
    }

    @Override
    public void onSuccess(CommonData result) {
        // The server's message is shown whether or not the send succeeded.
        AppUtils.showToast(result.message);
        if (result.success) {
            if (fragment.myCount != null) {
                fragment.myCount.cancel();
            }
            // A total of 60 * 1000 ms with 1000 ms ticks gives about sixty one-second steps. Any
            // older timer is cancelled first, so two timers never write to the button together.
            fragment.myCount = new MyCount(fragment, 60 * 1000, 1000);
            fragment.myCount.start();
        }

    }

    @Override
    public void onError(Exception e) {
        ((BaseActivity) fragment.getActivity()).showExceptionMessage(e);
    }
}
