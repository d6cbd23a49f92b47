/*
 * Gson model for one entry in an order's shipments array; when no shipment id was passed in,
 * ShipmentActivity takes the shipment_id of the first entry.
 */
package com.valsaro.weshop.module.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

public class Shipment extends BaseModel {
    @Expose
    @SerializedName("company")
    public String mCompany;
    @Expose
    @SerializedName("create")
    public String mCreateTime;
    @Expose
    @SerializedName("last_detail")
    public ShipmentState mLastDetail;
    @Expose
    @SerializedName("out_sid")
    public String mOutSid;
    @Expose
    @SerializedName("shipment_id")
    public int mId;
    @Expose
    @SerializedName("oiids")
    public List<Integer> mOiids;
}
