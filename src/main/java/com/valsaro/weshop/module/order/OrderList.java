/*
 * Gson model for one page of the order list: the total count, the page number and size, the two
 * maximum values under zy_p_max and fx_p_max, and that page's orders.
 */
package com.valsaro.weshop.module.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;
import com.valsaro.weshop.module.myincome.Order;

import java.util.List;

public class OrderList extends BaseModel {

    @Expose
    @SerializedName("count")
    public int mCount;

    @Expose
    @SerializedName("page")
    public int mPage;

    @Expose
    @SerializedName("page_size")
    public int mPageSize;

    @Expose
    @SerializedName("zy_p_max")
    public long mZyMax;

    @Expose
    @SerializedName("fx_p_max")
    public long mFxMax;

    @Expose
    @SerializedName("orders")
    public List<Order> mOrders;
}
