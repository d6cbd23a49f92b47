/*
 * Gson model for one page of a following list, holding the total count, page number and page size
 * alongside the FollowingItem entries for that page.
 */
package com.valsaro.weshop.module.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

public class FollowingList extends BaseModel{

	@Expose
	@SerializedName("count")
	public int mCount;

	@Expose
	@SerializedName("page")
	public int mPage;

	@Expose
	@SerializedName("page_size")
	public int mPageSize;

	@Expose
	@SerializedName("users")
	public List<FollowingItem> mUsers;
}
