/*
 * Gson model for one page of notices: the item list plus the total count, page number and page
 * size the server reports.
 */
package com.valsaro.weshop.module.im;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

public class C2CMyNoticeList extends BaseModel {

	@SerializedName(value = "notices")
	@Expose
	public List<NoticeItem> mNoticeList;//消息列表
	@SerializedName(value = "count")
	@Expose
	public int mCount;//消息的总数
	@SerializedName(value = "page")
	@Expose
	public int mPage;//当前页码
	@SerializedName(value = "page_size")
	@Expose
	public int mPageSize;//每页多少个
}
