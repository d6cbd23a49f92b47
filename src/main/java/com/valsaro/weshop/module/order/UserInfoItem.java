/*
 * Holds one user's profile as parsed by Gson, with only the @Expose fields filled from the JSON
 * keys in @SerializedName, and carries it between Android components as a Parcelable.
 * writeToParcel writes the ten fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.valsaro.weshop.module.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class UserInfoItem extends BaseModel implements Parcelable{
	
	@Expose
	@SerializedName("nick")
	public String mNick;
	@Expose
	@SerializedName("grade")
	public String mGrade;
	@Expose
	@SerializedName("uid")
	public String mUid;
	@Expose
	@SerializedName("introduce")
	public String mIntroduce;
	@Expose
	@SerializedName("avatar")
	public String mAvatar;
	@Expose
	@SerializedName("invitation_code")
	public String mInvitionCode;
	@Expose
	@SerializedName("fans_count")
	public int mFansCount;
	@Expose
	@SerializedName("total_sales")
	public int mTotalSales;
	@Expose
	@SerializedName("is_followed")
	public int mIsFollow;
	@Expose
	@SerializedName("title")
	public String mTitle;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in UserInfoItem(Parcel) field for field,
		// strings and ints alike, or later fields will come back with the wrong values.
		dest.writeString(mNick);
		dest.writeString(mGrade);
		dest.writeString(mUid);
		dest.writeString(mIntroduce);
		dest.writeString(mAvatar);
		dest.writeString(mInvitionCode);
		dest.writeInt(mFansCount);
		dest.writeInt(mTotalSales);
		dest.writeInt(mIsFollow);
		dest.writeString(mTitle);
	}
	
	/**
	 * The Android framework looks up this static CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<UserInfoItem> CREATOR = new UserInfoItemCreator();

	public UserInfoItem() {
	}

	/**
	 * Package-private so that UserInfoItemCreator, in the same package, can rebuild an item from a
	 * Parcel.
	 */
	UserInfoItem(Parcel source) {
		mNick = source.readString();
		mGrade = source.readString();
		mUid= source.readString();
		mIntroduce= source.readString();
		mAvatar= source.readString();
		mInvitionCode= source.readString();
		mFansCount= source.readInt();
		mTotalSales= source.readInt();
		mIsFollow= source.readInt();
		mTitle = source.readString();
	}

}
