/*
 * Receives QuickpayWapApi results for the bank-card fragment. A success starts status polling and
 * shows the waiting dialog. A failure switches the host activity to the auth-failed screen and
 * shows the message as a toast.
 */
package com.valsaro.weshop.module.setting;

import android.text.TextUtils;

import com.valsaro.weshop.utils.AppUtils;

class PayResultListener implements AbstractPayApi.PayListener {

    final RealNameAuthBankFragment fragment;

    PayResultListener(RealNameAuthBankFragment fragmentIn) {
        fragment = fragmentIn;
    }

    @Override
    public void onPaySuccess(String outermid) {
        // 有订单号时每10秒查询一次, 最多60秒
        if (TextUtils.isEmpty(outermid)) {
            //直接查询认证信息
            fragment.pollTrade(1000, 1000, outermid, true);
        } else {
            // isChange is false here, so a poll that never sees success ends by posting
            // RealNameTimeOutEvent rather than showing failure.
            fragment.pollTrade(60000, 10000, outermid, false);
        }
        fragment.mWaitingDialog.showWaiting();
    }

    @Override
    public void onPayFailed(String msg) {
        // The cast requires the fragment to be hosted by RealNameAuthenticationActivity.
        RealNameAuthenticationActivity realNameAuthenticationActivity = (RealNameAuthenticationActivity) fragment.getActivity();
        realNameAuthenticationActivity.switchFragment(RealNameAuthenticationActivity.REAL_NAME_AUTH_FAILED, null);
        AppUtils.showToast(msg);
        fragment.mWaitingDialog.dismiss();
    }
}
