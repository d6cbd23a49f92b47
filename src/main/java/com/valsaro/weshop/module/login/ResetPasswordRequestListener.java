/*
 * Handles the reply to the password-reset request. onComplete dismisses and clears the fragment's
 * loading dialog. A successful result shows a toast and closes the host activity; a failed one
 * shows the server's message.
 */
package com.valsaro.weshop.module.login;

import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;

class ResetPasswordRequestListener implements ApiRequestListener<CommonData> {

    final ForgetByPhoneFragment fragment;

    ResetPasswordRequestListener(ForgetByPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        if (null != fragment.mProgressDialog) {
            fragment.mProgressDialog.dismiss();
            fragment.mProgressDialog = null;
        }
    }

    @Override
    public void onSuccess(CommonData result) {
        if (result.success) {
            // The fragment may have left its activity by the time the reply arrives. getActivity
            // then returns null, and the method returns without showing a toast.
            if (fragment.getActivity() == null) {
                return;
            }
            AppUtils.showToast("修改密码成功,请登录");
            fragment.getActivity().finish();
        } else {
            AppUtils.showToast(result.message);
        }

    }

    @Override
    public void onError(Exception e) {
        // The same guard runs before the host is cast to BaseActivity to report the exception.
        if (fragment.getActivity() == null) {
            return;
        }
        ((BaseActivity) fragment.getActivity()).handleException(e);
    }
}
