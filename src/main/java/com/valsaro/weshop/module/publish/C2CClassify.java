/*
 * Gson model for one category entry: name, parent id, parent flag and id (read from "cid"), all
 * kept as strings.
 */
package com.valsaro.weshop.module.publish;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class C2CClassify extends BaseModel{
	@Expose
	@SerializedName("name")
	public String mName;
	@Expose
	@SerializedName("parent_id")
	public String mParentId;
	@Expose
	@SerializedName("is_parent")
	public String mIsParent;
	@Expose
	@SerializedName("cid")
	public String mId;
}
