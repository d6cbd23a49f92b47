/*
 * Loads the child regions of a parent id from the app database off the main thread. Back on the
 * main thread, it stores them into RegionSelector according to currentSelectMode and shows the
 * matching dialog. A city level with one entry is picked automatically and its areas are loaded at
 * once. An area level with one entry is picked without a dialog, and with none the region text
 * shows only the province and city. A null result changes nothing.
 */
package com.valsaro.weshop.module.setting;

import android.os.AsyncTask;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.address.RegionModel;

import java.util.List;

/**
 * 用来查询省/市/县，功能都由本类来实现
 */
class GetRegionDataTask extends AsyncTask<String, Void, List<RegionModel>> {
    final RegionSelector selector;

    GetRegionDataTask(RegionSelector selector){
        this.selector = selector;
    }

    //根据上级id查询地区列表
    @Override
    protected List<RegionModel> doInBackground(String... params) {
        // params[0] is the parent region id, and RegionClickListener passes "1" for the province
        // list.
        return WeShopApplication.getDB().getRegionModelList(params[0]);
    }

    @Override
    protected void onPostExecute(List<RegionModel> datas) {
        super.onPostExecute(datas);

        /**查询结果---*/
        if (datas != null) {
            /**如果是选择省份*/
            if (selector.currentSelectMode == 1001) {
                int provicenceCount = datas.size();
                //保存结果
                selector.mRegionModelProList.clear();
                selector.mRegionModelProList.addAll(datas);

                //数组---
                selector.mProvicenceArray = new String[provicenceCount];
                for (int i = 0; i < provicenceCount; i++) {
                    selector.mProvicenceArray[i] = datas.get(i).name;
                }
                // The first showDialog(1001) calls onCreateDialog, which reads mProvicenceArray,
                // so the array has to be filled before this call.
                selector.activity.showDialog(1001);

                /**如果是选择市县*/
            } else if (selector.currentSelectMode == 1002) {
                //保存结果
                int cityCount = datas.size();
                selector.mCityArray = new String[cityCount];
                //保存结果
                selector.mRegionModelCityList.clear();
                selector.mRegionModelCityList.addAll(datas);

                //获取一个市级列表
                for (int i = 0; i < cityCount; i++) {
                    selector.mCityArray[i] = datas.get(i).name;
                }

                // A single city skips its dialog: the mode moves to areas and the next task runs
                // with that city's id.
                if (selector.mCityArray.length==1) {
                    //保存结果
                    selector.mCity = selector.mRegionModelCityList.get(0);
                    String id = selector.mRegionModelCityList.get(0).id;
                    selector.currentSelectMode = 1003;
                    //级联更新下级的选择项
                    new GetRegionDataTask(selector).execute(id);
                } else {
                    selector.activity.showDialog(1002);
                }

                /**如果是选择区县*/
            } else if (selector.currentSelectMode == 1003) {
                //保存结果
                int AreaCount = datas.size();
                selector.mAreaArray = new String[AreaCount];

                // The area list is refreshed only when there is more than one area, which keeps
                // dialog indexes matching it. A single area is taken from datas directly.
                if (selector.mAreaArray.length > 1) {
                    //保存结果
                    selector.mRegionModelAreaList.clear();
                    selector.mRegionModelAreaList.addAll(datas);

                    for (int i = 0; i < AreaCount; i++) {
                        selector.mAreaArray[i] = datas.get(i).name;
                    }
                    selector.activity.showDialog(1003);
                } else if (selector.mAreaArray.length == 1) {
                    selector.mArea = datas.get(0);
                    selector.mTvRegion.setText(selector.mProvicence.name + selector.mCity.name + selector.mArea.name);
                    selector.activity.buildAddress(selector.activity.mAddress, selector.mProvicence, selector.mCity, selector.mArea);
                } else {
                    // With no areas, mArea and the activity's address keep whatever they held
                    // before.
                    selector.mTvRegion.setText(selector.mProvicence.name + selector.mCity.name);
                }
            }
        }
    }
}
