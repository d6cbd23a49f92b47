/*
 * Handles the reply to an auth status request for the settings screen. On success it writes the
 * result into the activity's shared fields and shows its description in the verify label; errors
 * go to the activity's exception handler.
 */
package com.valsaro.weshop.module.setting;

import com.valsaro.weshop.net.request.ApiRequestListener;

class AuthStatusListener implements ApiRequestListener<AuthResult> {
    final SettingActivity activity;

    AuthStatusListener(SettingActivity settingActivity) {
        activity = settingActivity;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onSuccess(AuthResult result) {
        // The field is overwritten even with null, and the label changes only when a result
        // arrived.
        activity.mAuthResult = result;
        if (activity.mAuthResult != null) {
            activity.mVerifyFlag.setText(activity.mAuthResult.mDesc);
        }
    }

    @Override
    public void onError(Exception e) {
        activity.handleException(e);
    }
}
