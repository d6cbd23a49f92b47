/*
 * Handles each auth-status poll response. On success it cancels the timer, closes the waiting
 * dialog and shows the success screen. A non-success answer ends in the failure screen only when
 * isChange is set; otherwise the next tick asks again. A null response is ignored, and errors go
 * to the host activity's handleException.
 */
package com.valsaro.weshop.module.setting;

import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.net.request.ApiRequestListener;

class StatusRequestListener implements ApiRequestListener<CommonData> {

    final RealNameAuthBankFragment fragment;
    private boolean isChange;

    public StatusRequestListener(RealNameAuthBankFragment fragmentIn, boolean isChange) {
        fragment = fragmentIn;
        this.isChange = isChange;
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onSuccess(CommonData commonData) {
        if (commonData != null) {
            if (commonData.success) {
                fragment.mPoolQueryTask.cancel();
                fragment.mWaitingDialog.dismiss();
                // This cast and the ones below require the host to be
                // RealNameAuthenticationActivity.
                RealNameAuthenticationActivity realNameAuthenticationActivity = (RealNameAuthenticationActivity) fragment.getActivity();
                realNameAuthenticationActivity.switchFragment(RealNameAuthenticationActivity.REAL_NAME_AUTH_SUCCESS, null);
            } else {
                // With isChange false, a non-success answer is left for later ticks or the
                // timeout.
                if (isChange) {
                    fragment.mWaitingDialog.dismiss();
                    RealNameAuthenticationActivity realNameAuthenticationActivity = (RealNameAuthenticationActivity) fragment.getActivity();
                    realNameAuthenticationActivity.switchFragment(RealNameAuthenticationActivity.REAL_NAME_AUTH_FAILED, null);
                }
            }
        }
    }

    @Override
    public void onError(Exception e) {
        ((RealNameAuthenticationActivity) fragment.getActivity()).handleException(e);

    }
}
