/*
 * Gson wrapper whose refund_reasons object holds the reason lists as a C2CRefundReasonItem.
 */
package com.valsaro.weshop.module.refund;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class C2CRefundReason extends BaseModel {

    @Expose
    @SerializedName("refund_reasons")
    public C2CRefundReasonItem mReFundAndReturn;
}
