/*
 * Gson model of one refund's detail: id, status and type codes, tooltip and status text, the
 * product, shipment and member, plus a step list and a list of Refundconsult records. Each
 * @SerializedName gives the JSON key; @Expose marks the field for Gson builders that only handle
 * exposed fields.
 */
package com.valsaro.weshop.module.refund;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;
import com.valsaro.weshop.module.login.UserInfoModel;

import java.util.List;

public class C2CRefundDetail extends BaseModel {
    public static final int TYPE_SHOW_NO = 0;
    public static final int TYPE_SHOW_YES = 1;
    public static final int TYPE_SHOW_SURE = 2;
    @Expose
    @SerializedName("refund_id")
    public String mRefundId;
    @Expose
    @SerializedName("status")
    public int mStatus;
    @Expose
    @SerializedName("tooltip")
    public String mToolTip;
    @Expose
    @SerializedName("refund_status_desc")
    public String mRefundStatusDesc;
    @Expose
    @SerializedName("refund_type")
    public int mRefundType;
    @Expose
    @SerializedName("item")
    public RefundProduct mProduct;
    @Expose
    @SerializedName("shipment")
    public ShipmentMember mShipmentMember;
    @Expose
    @SerializedName("member")
    public UserInfoModel mMember;
    @Expose
    @SerializedName("steps")
    public List<RefundStep> mSteps;
    /**
     * These Refundconsult entries are the row type that C2CRefundDetailAdapter renders.
     */
    @Expose
    @SerializedName("refund")
    public List<Refundconsult> mRefunds;
    
}
