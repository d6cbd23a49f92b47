/*
 * Gson model of return-shipping contact details: shipment id, phone, contact name and return
 * address, plus a nested Shipment holding the most recent shipment.
 */
package com.valsaro.weshop.module.refund;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class ShipmentMember extends BaseModel {

	@Expose
	@SerializedName("shipment_id")
	public String mShipmentsId;
	
	@Expose
	@SerializedName("tel")
	public String mTel;
	
	@Expose
	@SerializedName("contacts")
	public String mConteacts;
	
	@Expose
	@SerializedName("return_address")
	public String mReturnAddress;
	
	@Expose
	@SerializedName("shipment")
	public Shipment mRecentShipments;
}
