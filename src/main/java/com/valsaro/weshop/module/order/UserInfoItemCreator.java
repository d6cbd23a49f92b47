/*
 * Rebuilds UserInfoItem objects from a Parcel by calling UserInfoItem's package-private Parcel
 * constructor, and newArray only allocates an empty array.
 */
package com.valsaro.weshop.module.order;

import android.os.Parcel;
import android.os.Parcelable;

final class UserInfoItemCreator implements Parcelable.Creator<UserInfoItem> {
	@Override
	public UserInfoItem createFromParcel(Parcel source) {
		return new UserInfoItem(source);
	}

	@Override
	public UserInfoItem[] newArray(int size) {
		return new UserInfoItem[size];
	}
}
