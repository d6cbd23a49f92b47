/*
 * Holds what a share action needs: a url, text, an image url, a type code and a Tencent instance.
 * The three strings and the type code are written to a Parcel, but the Tencent object is not.
 */
package com.valsaro.weshop.module.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.tauth.Tencent;

public class ShareModel implements Parcelable {

	/**
	 * Not parcelled; only the constructor that takes it as an argument sets it.
	 */
	public Tencent mShareTencent;
	public String mShareUrl;
	public String mShareString;
	public String mShareImageUrl;
	public int mShareType;

	/**
	 * Reads in writeToParcel order: url, text, image url, then type; mShareTencent stays null on a
	 * copy rebuilt this way.
	 */
	public ShareModel(Parcel in) {
		this.mShareUrl = in.readString();
		this.mShareString = in.readString();
		this.mShareImageUrl = in.readString();
		this.mShareType = in.readInt();
	}

	public ShareModel(String url, String sharePlain, String shareImageUrl, Tencent tencent, int type) {
		mShareImageUrl = shareImageUrl;
		mShareUrl = url;
		mShareString = sharePlain;
		mShareTencent = tencent;
		mShareType = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mShareUrl);
		dest.writeString(this.mShareString);
		dest.writeString(this.mShareImageUrl);
		dest.writeInt(this.mShareType);
	}

	public static final Parcelable.Creator<ShareModel> CREATOR = new Parcelable.Creator<ShareModel>() {
		public ShareModel createFromParcel(Parcel source) {
			return new ShareModel(source);
		}

		public ShareModel[] newArray(int size) {
			return new ShareModel[size];
		}
	};
}
