/*
 * Gson model of one shipment's tracking response: ShipmentActivity shows its out_sid and company
 * in the top bar, lists shipment_details as trace rows and dials from company_phones.
 */
package com.valsaro.weshop.module.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

public class ShipmentDetail extends BaseModel {
    @Expose
    @SerializedName("shipment_id")
    public String mShipmentId;
    @Expose
    @SerializedName("type")
    public int mType;
    @Expose
    @SerializedName("out_sid")
    public String mOutId;
    @Expose
    @SerializedName("company")
    public String mCompany;
    @Expose
    @SerializedName("company_phones")
    public List<String> mCompanyPhones;
    @Expose
    @SerializedName("shipment_details")
    public List<ShipmentState> mDetail;
}
