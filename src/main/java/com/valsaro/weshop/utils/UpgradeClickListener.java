/*
 * Keeps the activity and, on any button of the dialog, calls AppUtils.checkForUpdate with true;
 * which button was pressed is ignored.
 */
package com.valsaro.weshop.utils;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The upgrade dialog's button: looks for a newer version at once.
 */
final class UpgradeClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    UpgradeClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.checkForUpdate(activity, true);
    }
}
