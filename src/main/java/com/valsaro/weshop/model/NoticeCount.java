package com.valsaro.weshop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

/**
 * Counts of the seller's orders and after-sale requests that wait for the seller, for the badges
 * of the shop home, the order manager and the after-sale manager.
 */
public class NoticeCount extends BaseModel {

    /** Orders waiting for the buyer's payment. */
    @Expose
    @SerializedName("to_pay_count")
    public int toPayCount;

    /** Paid orders waiting to be shipped. */
    @Expose
    @SerializedName("to_ship_count")
    public int toShipCount;

    /** Refund requests (money only) waiting for the seller. */
    @Expose
    @SerializedName("refund_count")
    public int refundCount;

    /** Complaints waiting for the seller. */
    @Expose
    @SerializedName("complaint_count")
    public int complaintCount;

    /** Return-goods requests waiting for the seller. */
    @Expose
    @SerializedName("return_count")
    public int returnCount;
}
