/*
 * Holds the shipping-check response that Gson fills: a map from integer keys to integer shipping
 * fees, and a list of MSItem entries.
 */
package com.valsaro.weshop.module.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.CommonData;

import java.util.HashMap;
import java.util.List;

public class CheckShippingData extends CommonData {

    @Expose
    @SerializedName("shipping_fee_map")
    public HashMap<Integer, Integer> shippingFeeMap;

    @Expose
    @SerializedName("ms_items")
    public List<MSItem> mMSItems;
}
