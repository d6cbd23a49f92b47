/*
 * Wraps the update-check response, whose update_info object Gson maps onto an UpdateInfo.
 */
package com.valsaro.weshop.module.update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class UpdateInfos extends BaseModel {

    @Expose
    @SerializedName("update_info")
    public UpdateInfo mUpdateInfo;
}
