/*
 * Gson wrapper that reads the shipment_companys array of a response into a list of ShipmentCompany
 * entries.
 */
package com.valsaro.weshop.module.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

public class ShipmentCompanyList extends BaseModel {
    @Expose
    @SerializedName("shipment_companys")
    public List<ShipmentCompany> mShipmentCompanyList;
}
