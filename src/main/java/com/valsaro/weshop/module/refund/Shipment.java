/*
 * Gson model of a shipment: courier company, waybill number, creation date string, numeric
 * shipment id, the latest tracking state as a ShipmentState, and a list of integer ids under
 * oiids.
 */
package com.valsaro.weshop.module.refund;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;
import com.valsaro.weshop.module.order.ShipmentState;

import java.util.List;

public class Shipment extends BaseModel {

	@Expose
	@SerializedName("company")// 快递公司
	public String mCompany;
	@Expose
	@SerializedName("out_sid")// 运单号
	public String mOutSid;
	@Expose
	@SerializedName("create")// 创建日期
	public String mCreateTime;
	@Expose
	@SerializedName("shipment_id")// 运单编号
	public int mId;
	@Expose
	@SerializedName("last_detail")
	public ShipmentState mLastDetail;
	@Expose
	@SerializedName("oiids")
	public List<Integer> mOiids;
}
