/*
 * Dismiss listener that makes the activity remove managed dialog 1002, so the next
 * showDialog(1002) rebuilds it through onCreateDialog.
 */
package com.valsaro.weshop.module.setting;

import android.content.DialogInterface;

class ProvinceDismissListener implements DialogInterface.OnDismissListener {
    final RegionSelector selector;
    ProvinceDismissListener(RegionSelector selector){
        this.selector = selector;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 移除城市对话框
        selector.activity.removeDialog(1002);
    }
}
