/*
 * Holds the state of a three-step province, city and area picker for BindBankCardActivity.
 * RegionClickListener starts it, and GetRegionDataTask fills the name arrays and model lists, then
 * asks the activity to show dialog 1001, 1002 or 1003. The activity hands creation to
 * onCreateDialog here, and ChoiceOnClickListener records each pick and advances currentSelectMode.
 * The dismiss listeners remove dialogs so that they are rebuilt from the current arrays the next
 * time they are shown.
 */
package com.valsaro.weshop.module.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.module.address.RegionModel;

import java.util.ArrayList;

/**
 * 地区选择器，用于获取用户选择的省/市/区
 */
class RegionSelector {
    final BindBankCardActivity activity;
    //显示所选地区的文本
    TextView mTvRegion;

    private final int DIALOG_CHOOSE_PROVICENCE = 1001;
    private final int DIALOG_CHOOSE_CITY = 1002;
    private final int DIALOG_CHOOSE_AREA = 1003;

    //数组 保存省份、城市、区县名称
    String[] mProvicenceArray;
    String[] mCityArray;
    String[] mAreaArray;

    //集合 保存省份城市群组
    ArrayList<RegionModel> mRegionModelProList = new ArrayList<RegionModel>();
    ArrayList<RegionModel> mRegionModelCityList = new ArrayList<RegionModel>();
    ArrayList<RegionModel> mRegionModelAreaList = new ArrayList<RegionModel>();
    //保存用户选择的省份城市
    RegionModel mProvicence;
    RegionModel mCity;
    RegionModel mArea;

    //选择标识
    int currentSelectMode;
    private final int MODE_CHOOSING_PROVIENCE = 1001;
    private final int MODE_CHOOSING_CITY = 1002;
    private final int MODE_CHOOSING_AREA = 1003;

    public RegionSelector(BindBankCardActivity activity, TextView v, LinearLayout btnPick) {
        this.activity = activity;
        mTvRegion = v;
        btnPick.setOnClickListener(new RegionClickListener(this,activity));
    }

    /**
     * Builds a new listener and builder on each call, with item 0 checked by default, and returns
     * null for an unknown id.
     */
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // 为对话框内的每个选项设置事件监听器，即对话框消失，并显示用户选中的Item
        ChoiceOnClickListener listener = new ChoiceOnClickListener(this);
        // 创建对话框的构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        switch (id) {
            case DIALOG_CHOOSE_PROVICENCE:
                // 设置对话框的标题
                builder.setTitle(activity.getString(R.string.choose_provincial_level_address));

                // 为构建器设置选项
                builder.setSingleChoiceItems(mProvicenceArray, 0, listener);

                // 创建出该构建器创建的选择框（单选）
                dialog = builder.create();
                dialog.setOnDismissListener(new ProvinceDismissListener(this));
                break;
            case DIALOG_CHOOSE_CITY:
                // 设置对话框的标题
                builder.setTitle(activity.getString(R.string.choose_city_level_address));

                // 为构建器设置选项
                builder.setSingleChoiceItems(mCityArray, 0, listener);

                // 创建出该构建器创建的选择框（单选）
                dialog = builder.create();
                dialog.setOnDismissListener(new CityDismissListener(this));
                break;
            case DIALOG_CHOOSE_AREA:
                // 设置对话框的标题
                builder.setTitle(activity.getString(R.string.choose_area_level_address));

                // 为构建器设置选项
                builder.setSingleChoiceItems(mAreaArray, 0, listener);

                // 创建出该构建器创建的选择框（单选）
                dialog = builder.create();
                dialog.setOnDismissListener(new AreaDismissListener(this));
                break;
        }
        return dialog;
    }
}
