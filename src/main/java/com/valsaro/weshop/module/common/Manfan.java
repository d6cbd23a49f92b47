/*
 * Gson model of a manfan promotion, holding a condition, serial id, description, title and coupon
 * denomination and condition, which can also be passed through a Parcel. writeToParcel and CREATOR
 * handle the same six fields in the same order, with ints and strings interleaved.
 */
package com.valsaro.weshop.module.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class Manfan extends BaseModel implements Parcelable {

	@Expose
	@SerializedName("condition")
	public int condition;

	@Expose
	@SerializedName("serial_id")
	public String serial_id;

	@Expose
	@SerializedName("desc")
	public String desc;

	@Expose
	@SerializedName("promotion_title")
	public String promotionTitle;

	@Expose
	@SerializedName("coupon_denominations")
	public int coupon_denominations;

	@Expose
	@SerializedName("coupon_condition")
	public int coupon_condition;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the contract with createFromParcel: condition, serial_id,
		// coupon_denominations, coupon_condition, desc, promotionTitle; changing one side alone
		// shifts every later field.
		dest.writeInt(condition);
		dest.writeString(serial_id);
		dest.writeInt(coupon_denominations);
		dest.writeInt(coupon_condition);
		dest.writeString(desc);
		dest.writeString(promotionTitle);
	}

	public static final Parcelable.Creator<Manfan> CREATOR = new Parcelable.Creator<Manfan>() {
		public Manfan createFromParcel(Parcel source) {
			// Builds through the default constructor and fills the fields in write order.
			Manfan m = new Manfan();
			m.condition = source.readInt();
			m.serial_id = source.readString();
			m.coupon_denominations = source.readInt();
			m.coupon_condition = source.readInt();
			m.desc = source.readString();
			m.promotionTitle = source.readString();
			return m;
		}

		public Manfan[] newArray(int size) {
			return new Manfan[size];
		}
	};

}
