/*
 * Gson model of one page of seller refund records, carrying the records together with the total
 * match count, page size and current page number for paging.
 */
package com.valsaro.weshop.module.refund;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

public class SellerRefundList extends BaseModel {
	/** 退款单条目 - (Array) **/
	@Expose
	@SerializedName("refunds")
	public List<SellerRefundItem> mRefundList;
	
	/** 总数量 - (Number) **/
	@Expose
	@SerializedName("total_found")
	public int mCount;
	
	/** 每页数量 - (Number) **/
	@Expose
	@SerializedName("page_size")
	public int mPageSize;
	
	/** 当前页面 - (Number) **/
	@Expose
	@SerializedName("page")
	public int mPage;
}
