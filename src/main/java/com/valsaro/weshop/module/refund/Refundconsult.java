/*
 * Gson model of a refund or return application entry: a title, an image list, description lines
 * and a creation time stored as a long.
 */
package com.valsaro.weshop.module.refund;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

/**
 * 退款\退货申请信息
 *
 */
public class Refundconsult extends BaseModel {
	@Expose
	@SerializedName("title")
	public String mTitle;
	
	@Expose
	@SerializedName("imgs")
	public List<String> imgs;
	
	@Expose
	@SerializedName("descriptions")
	public List<String> mDescriptions;
	
	@Expose
	@SerializedName("gmt_create")
	public long mGmtCrate;
}
