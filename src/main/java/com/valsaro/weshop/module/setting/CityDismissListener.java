package com.valsaro.weshop.module.setting;

import android.content.DialogInterface;

/**
 * Dropping the city dialog on close makes the next one show the current city list.
 */
class CityDismissListener implements DialogInterface.OnDismissListener {
    final RegionSelector selector;
    CityDismissListener(RegionSelector selector){
        this.selector = selector;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 移除城市对话框
        selector.activity.removeDialog(1002);
    }
}
