/*
 * Handles the confirm button of the settings logout dialog by asking the shared UserInfoManager to
 * log out, passing the settings activity.
 */
package com.valsaro.weshop.module.setting;

import android.content.DialogInterface;

import com.valsaro.weshop.module.login.UserInfoManager;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    LogoutConfirmListener(SettingActivity settingActivity) {
        activity = settingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserInfoManager.getInstance().logout(activity);
    }
}
