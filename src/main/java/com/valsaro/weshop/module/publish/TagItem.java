/*
 * Gson model for a tag lookup response. It carries paging numbers, a success flag and a message,
 * plus three lists (users, description tags and brands), each parsed into its own nested class.
 * Each adapter in this package shows one of these lists.
 */
package com.valsaro.weshop.module.publish;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

public class TagItem extends BaseModel {

	@Expose
	@SerializedName("tag_type")
	public int mTagType;

	@Expose
	@SerializedName("count")
	public int mCount;

	/**
	 * Field names do not match their JSON keys: the "page" value lands in mRecentLimit and the
	 * "page_size" value lands in mSuggetsLimit.
	 */
	@Expose
	@SerializedName("page")
	public int mRecentLimit;

	@Expose
	@SerializedName("page_size")
	public int mSuggetsLimit;

	@Expose
	@SerializedName("success")
	public boolean mSuccess;

	@Expose
	@SerializedName("message")
	public String mMsg;
	/**
	 * Gson leaves a list null when its key is absent from the response, so readers should check
	 * these lists before using them.
	 */
	@Expose
	@SerializedName("users")
	public List<UserInfo> mUsers;
	@Expose
	@SerializedName("tags")
	public List<DesInfo> mTags;

	@Expose
	@SerializedName("brands")
	public List<BrandInfo> mBrands;

	public static class BrandInfo {

		@Expose
		@SerializedName("brand_id")
		public int mId;

		@Expose
		@SerializedName("brand_name")
		public String mName;

	}

	public static class DesInfo {

		@Expose
		@SerializedName("tag_id")
		public int mId;

		@Expose
		@SerializedName("tag_name")
		public String mName;

	}

	public static class UserInfo {

		@Expose
		@SerializedName("uid")
		public int mUid;

		@Expose
		@SerializedName("nick")
		public String mNick;

		@Expose
		@SerializedName("avatar")
		public String mAvatar;

		@Expose
		@SerializedName("verification_text")
		public String mVeryText;

		@Expose
		@SerializedName("verification_type")
		public int mVeryType;

	}

}
