/*
 * Handles the reply to VerifyPhoneFragment's auth-code request. It dismisses the fragment's
 * progress dialog and shows the server message. On success it starts a resend countdown on the
 * send button and stores it in the fragment so onDetach can cancel it. Errors go to the hosting
 * BaseActivity.
 */
package com.valsaro.weshop.module.bind;

import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.net.manager.MyCountTimer;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;

class GetAuthCodeListener implements ApiRequestListener<CommonData> {
    final VerifyPhoneFragment fragment;

    GetAuthCodeListener(VerifyPhoneFragment fragment) {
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
        AppUtils.showToast(data.message);
        
        if (data.success) {
            // 60000 ms with 1000 ms steps gives a 60-second countdown of 60 ticks.
            fragment.countTimer = new MyCountTimer(fragment.btnSend, 60000, 1000);
            fragment.countTimer.start();
        }
    }

    @Override
    public void onError(Exception error) {
        // Skipped when the fragment is already detached and has no activity.
        if (fragment.getActivity() != null) {
            ((BaseActivity) fragment.getActivity()).handleException(error);
        }
    }
}
