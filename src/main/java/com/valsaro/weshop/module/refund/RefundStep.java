/*
 * Gson model of one progress step of a refund or return, holding a title and an integer status.
 */
package com.valsaro.weshop.module.refund;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

/**
 * 退款\退货进度信息
 *
 */
public class RefundStep extends BaseModel {
	@Expose
	@SerializedName("title")
	public String mTitle;
	
	@Expose
	@SerializedName("status")
	public int mStatus;

}
