/*
 * Gson model for the server reply to an address update. Only the @Expose fields are filled from
 * these JSON keys, along with whatever CommonData parses.
 */
package com.valsaro.weshop.module.address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.CommonData;

/**
 * 用于解析更新后服务器返回的信息
 */
public class AddressUpdateData extends CommonData {
    @Expose
    @SerializedName("card_number")
    public String mCardNumber;
    @Expose
    @SerializedName("card_status")
    public int mCardStatus;
    @Expose
    @SerializedName("shipping_type")
    public int mShippingType;
}
