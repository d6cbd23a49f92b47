/*
 * Gson model for one page of addresses: the address list plus the page number, page size and count
 * fields the server sends.
 */
package com.valsaro.weshop.module.address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

public class AddressList extends BaseModel {

	@Expose
	@SerializedName("addresses")
	public List<Address> mAddress;

	@Expose
	@SerializedName("page")
	public int mPage;

	@Expose
	@SerializedName("page_size")
	public int mPageSize;

	@Expose
	@SerializedName("count")
	public int mCount;
}
