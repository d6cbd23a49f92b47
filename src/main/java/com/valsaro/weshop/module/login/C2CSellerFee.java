/*
 * Seller fee summary that Gson decodes: order counts and total fees for the week and for the day,
 * plus an overall total fee. Each value sits in an int field named after its JSON key, and the
 * class has no logic.
 */
package com.valsaro.weshop.module.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class C2CSellerFee extends BaseModel{

    @Expose
    @SerializedName("weekly_order_count")
    public int mWeeklyOrderCount;

    @Expose
    @SerializedName("weekly_total_fee")
    public int mWeeklyTotalFee;

    @Expose
    @SerializedName("daily_order_count")
    public int mDailyOrderCount;

    @Expose
    @SerializedName("daily_total_fee")
    public int mDailyTotalFee;

    @Expose
    @SerializedName("total_fee")
    public int mTotalFee;
}
