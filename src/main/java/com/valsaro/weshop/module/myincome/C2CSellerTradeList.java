/*
 * Gson model for one page of seller trade or refund data, filled by both list requests. It holds
 * the page, page size and total count, the fx_p_max and zy_p_max strings, and two lists of Order.
 */
package com.valsaro.weshop.module.myincome;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

public class C2CSellerTradeList extends BaseModel {
    @Expose
    @SerializedName("page")
    public int mPage;

    @Expose
    @SerializedName("page_size")
    public int mPageSize;

    @Expose
    @SerializedName("count")
    public int mCount;

    @Expose
    @SerializedName("fx_p_max")
    public String mFXPMax;

    @Expose
    @SerializedName("zy_p_max")
    public String mZYPMax;

    @Expose
    @SerializedName("refunds")
    public List<Order> mRefunds;

    @Expose
    @SerializedName("orders")
    public List<Order> mTradeList;
}
