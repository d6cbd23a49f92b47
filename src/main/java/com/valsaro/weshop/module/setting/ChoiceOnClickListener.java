/*
 * Click handler shared by the three region dialogs. It steps RegionSelector through province, city
 * and area using currentSelectMode. Picking a province or city dismisses that dialog, stores the
 * chosen model, advances the mode and starts GetRegionDataTask with the chosen id to load the next
 * level. Picking an area ends the chain: it writes the joined names into the region text and fills
 * the activity's address.
 */
package com.valsaro.weshop.module.setting;

import android.content.DialogInterface;

import com.valsaro.weshop.module.address.RegionModel;

class ChoiceOnClickListener implements DialogInterface.OnClickListener {
    final RegionSelector selector;
    ChoiceOnClickListener(RegionSelector selector){
        which = 0;
        this.selector = selector;
    }

    private int which;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes the array the dialog was built from. It matches the list index because
        // GetRegionDataTask fills each array and its list from the same data in the same order.
        this.which = which;
        // 1001: 省份, 1002: 城市, 1003: 区县
        if (selector.currentSelectMode == 1001) {
            selector.activity.dismissDialog(1001);
            selector.mProvicence = selector.mRegionModelProList.get(which);
            String id = selector.mRegionModelProList.get(which).id;

            //给查询城市赋值
            selector.currentSelectMode = 1002;

            new GetRegionDataTask(selector).execute(id);

        } else if (selector.currentSelectMode == 1002) {
            selector.activity.dismissDialog(1002);
            selector.mCity = selector.mRegionModelCityList.get(which);
            String id = selector.mRegionModelCityList.get(which).id;

            //给查询区域赋值
            selector.currentSelectMode = 1003;
            new GetRegionDataTask(selector).execute(id);

        } else if (selector.currentSelectMode == 1003) {
            selector.activity.dismissDialog(1003);
            selector.mArea = selector.mRegionModelAreaList.get(which);
            selector.mTvRegion.setText(selector.mProvicence.name + selector.mCity.name + selector.mArea.name);

            selector.activity.buildAddress(selector.activity.mAddress, selector.mProvicence, selector.mCity, selector.mArea);
        }
    }

    public int getWhich() {
        return which;
    }
}
