/*
 * Gson model for an item with image, id, price and original price; fields without @SerializedName
 * use their own names as JSON keys.
 */
package com.valsaro.weshop.module.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class MSItem extends BaseModel {

	@Expose
	public String img;

	@Expose
	public int iid;

	@Expose
	public int price;

	@Expose
	@SerializedName("price_ori")
	public int mPriceOrig;

}
