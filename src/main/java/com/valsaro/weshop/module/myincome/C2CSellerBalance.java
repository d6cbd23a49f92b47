/*
 * Holds a seller's account figures read by Gson from the JSON keys named in the annotations:
 * weekly and daily order counts, totals sold and ordered, the balance, and daily, weekly and
 * overall fees. The four getters turn the integer amounts into two-decimal strings by dividing by
 * 100.
 */
package com.valsaro.weshop.module.myincome;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.math.BigDecimal;

/**
 * 卖家账户，总余额，今日收入和本周收入
 */
public class C2CSellerBalance extends BaseModel {
    @SerializedName("weekly_order_count")
    @Expose
    public int mWeeklyOrderCount;
    @SerializedName("daily_order_count")
    @Expose
    public int mDailyOrderCount;
    @SerializedName("total_sold")
    @Expose
    public int mTotalSold;
    @SerializedName("total_order")
    @Expose
    public int mTotalOrder;
    @SerializedName("daily_total_fee")
    @Expose
    public int mDailyTotalFee;
    @SerializedName("weekly_total_fee")
    @Expose
    public int mWeeklyTotalFee;
    @SerializedName("balance")
    @Expose
    public int mBalance;
    @SerializedName("total_fee")
    @Expose
    public int mTotalFee;

    /**
     * Dividing an integer by 100 at scale 2 is always exact, so the rounding mode never changes a
     * digit: 12345 gives "123.45", 5 gives "0.05" and -150 gives "-1.50".
     */
    public String getBalanceString() {
        return (new BigDecimal(mBalance).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP).toString());
    }

    public String getDailyFeeString() {
        return (new BigDecimal(mDailyTotalFee).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP).toString());
    }

    public String getWeeklyFeeString() {
        return (new BigDecimal(mWeeklyTotalFee).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP).toString());
    }

    public String getTotalFeeString() {
        return (new BigDecimal(mTotalFee).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP).toString());
    }
}
