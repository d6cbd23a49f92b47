/*
 * Gson model of one seller-side refund or return record. SellerRefundManagerAdapter lists these
 * records and reads each one's first product, status text, type and formatted refund amount. The
 * refund amount stays private and is exposed only through getRefund.
 */
package com.valsaro.weshop.module.refund;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.math.BigDecimal;
import java.util.List;

/**
 * 单条退款\退货信息
 * 
 */

public class SellerRefundItem extends BaseModel {
	/** 退款快照id **/
	@Expose
	@SerializedName("order_refund_id")
	public String mOrderRefundId;
	
	/** 状态 - (Number) **/
	@Expose
	@SerializedName("status")
	public int mStatus;
	
	/** 状态描述 - (String) **/
	@Expose
	@SerializedName("status_desc")
	public String mStatusDesc;
	
	/** 售后类型描述 - (String) **/
	@Expose
	@SerializedName("type")
	public String mType;
	
	/** 应退金额 **/
	@Expose
	@SerializedName("refund")
	private int mRefund;
	
	/** 提交申请时间 - (Number) **/
	@Expose
	@SerializedName("gmt_create")
	public int mGmtCreate;
	
	 /** 支付时间 - (Number) **/
	@Expose
	@SerializedName("payed_time")
	public int mPayedTime;
	
	/** 退款单对应的商品 - (Array) **/
	@Expose
	@SerializedName("items")
	public List<RefundProduct> mRefundProductList;
	
	/** 订单ID - (String) **/
	@Expose
	@SerializedName("oid")
	public String mOid;

    /**
     * Formats mRefund by dividing it by 100 with half-up rounding to two places and adding the
     * U+FFE5 sign in front; for example, 1250 gives 12.50. The adapter appends the result directly
     * after mType.
     */
    public String getRefund() {
        return "\uffe5" + new BigDecimal(mRefund).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP).toString();
    }
}
