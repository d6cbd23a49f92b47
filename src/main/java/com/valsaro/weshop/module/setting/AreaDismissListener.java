/*
 * Dismiss listener for the area dialog. It removes managed dialog 1003, so the next
 * showDialog(1003) rebuilds it through onCreateDialog from the current area names.
 */
package com.valsaro.weshop.module.setting;

import android.content.DialogInterface;

class AreaDismissListener implements DialogInterface.OnDismissListener {
    final RegionSelector selector;
    AreaDismissListener(RegionSelector selector){
        this.selector = selector;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 移除区县对话框
        selector.activity.removeDialog(1003);
    }
}
