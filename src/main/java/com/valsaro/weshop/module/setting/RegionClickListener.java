/*
 * Click handler for the region row. It enters province mode and loads the children of id "1" in a
 * GetRegionDataTask.
 */
package com.valsaro.weshop.module.setting;

import android.view.View;

class RegionClickListener implements View.OnClickListener {
    final RegionSelector selector;
    final BindBankCardActivity activity;
    RegionClickListener(RegionSelector selector,BindBankCardActivity activity){
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 进入选择省份模式
        selector.currentSelectMode = 1001;
        new GetRegionDataTask(selector).execute("1");
    }
}
