/*
 * Holds the contact profiles that Gson fills from the "users" field of a contacts response, one
 * UserInfoItem per user.
 */
package com.valsaro.weshop.module.im;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;
import com.valsaro.weshop.module.order.UserInfoItem;

import java.util.List;

public class C2CContactList extends BaseModel {

	@Expose
	@SerializedName(value = "users")
	public List<UserInfoItem> mUsers;
}
