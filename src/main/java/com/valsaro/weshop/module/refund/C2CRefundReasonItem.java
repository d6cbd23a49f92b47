/*
 * Gson model holding two reason lists, one under refund_and_return and one under refund, each of
 * RefundReason entries.
 */
package com.valsaro.weshop.module.refund;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

public class C2CRefundReasonItem extends BaseModel {

    @Expose
    @SerializedName("refund_and_return")
    public List<RefundReason> mReFundAndReturn;

    @Expose
    @SerializedName("refund")
    public List<RefundReason> mRefund;
}
