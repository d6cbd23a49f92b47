/*
 * Gson model of the reply to a trade process request: a success flag, a message, coupon and
 * promotion fields, a sign with its ts value, the allowed pay methods, the cash balance and a
 * manfan description.
 */
package com.valsaro.weshop.module.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

public class ProcessResult extends BaseModel {

	@Expose
	@SerializedName("success")
	public boolean success;

	@Expose
	@SerializedName("coupon_denominations")
	public int coupon_denominations;

	@Expose
	@SerializedName("promotion_title")
	public String promotionTitle;

	@Expose
	@SerializedName("message")
	public String message;

	@Expose
	@SerializedName("sign")
	public String sign;

	/**
	 * Parsed as an int, so a ts value has to fit in 32 bits.
	 */
	@Expose
	@SerializedName("ts")
	public int timestamp;

	@Expose
	@SerializedName("pay_methods")
	public List<String> mPayMethods;

	@Expose
	@SerializedName("cash_balance")
	public int balance;
	
	@Expose
	@SerializedName("manfan_desc")
	public String manfan_desc;
}
