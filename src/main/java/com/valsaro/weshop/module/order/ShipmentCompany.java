/*
 * Gson model pairing a shipment company's code, under company, with its display name, under
 * company_name.
 */
package com.valsaro.weshop.module.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class ShipmentCompany extends BaseModel {
    @Expose
    @SerializedName("company")
    public String mCompany;
    @Expose
    @SerializedName("company_name")
    public String mCompanyName;
}
