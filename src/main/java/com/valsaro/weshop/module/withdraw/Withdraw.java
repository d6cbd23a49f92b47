/*
 * Gson model for one withdrawal record, as found in a list page. Its fields carry @Expose, and
 * @SerializedName ties each field to its JSON key, such as amt for the applied amount.
 */
package com.valsaro.weshop.module.withdraw;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class Withdraw extends BaseModel {
	
	@Expose
	public int wid; 	// 申请记录ID 可用于取消申请
	
	@Expose
	public String status; 	//提现状态
	
	@Expose
	@SerializedName("amt")
	public int mApplyAmt; // 申请提现金额
	
	@Expose
	@SerializedName("gmt_create")
	public long mGmtCreate;

	@Expose
	@SerializedName("gmt_process")
	public int mGmtProcess;

	@Expose
	@SerializedName("pay_id")
	public String mPayId;

	@Expose
	@SerializedName("cancel_enable")
	public boolean cancelEnable;

	@Expose
	@SerializedName("pay_bank")
	public String mPayBank;

	@Expose
	@SerializedName("info")
	public String mInfo;
	
	@Expose
	@SerializedName("comment")
	public String mComment;
	
}
