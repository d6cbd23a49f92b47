/*
 * Plain holder for a product's title, image URL, price and URL that Android can pass through a
 * Parcel.
 */
package com.valsaro.im.xmppsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class IMProduct implements Parcelable {
	
	String title;
	String imageUrl;
	String price;
	String url;
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The four strings go out in this fixed order, so whatever reads the parcel back must read
		// them in the same order.
		dest.writeString(title);
		dest.writeString(imageUrl);
		dest.writeString(price);
		dest.writeString(url);
	}
	
	/**
	 * Android looks up a static field with exactly this name to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator<IMProduct> CREATOR = new IMProductCreator();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
