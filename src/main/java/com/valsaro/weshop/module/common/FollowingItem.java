/*
 * Gson model for one user in a following list: avatar, introduction, nickname, pinyin and uid,
 * plus an is_followed flag held as an int rather than a boolean.
 */
package com.valsaro.weshop.module.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class FollowingItem extends BaseModel{

	@Expose
	@SerializedName("avatar")
	public String mAvatar;

	@Expose
	@SerializedName("introduce")
	public String mIntroduce;

	@Expose
	@SerializedName("is_followed")
	public int mIsFollowed;

	@Expose
	@SerializedName("nick")
	public String mNick;

	@Expose
	@SerializedName("pinyin")
	public String mPinyin;

	@Expose
	@SerializedName("uid")
	public String mUid;

}
