/*
 * Gson model of one refund reason: its number, an integer reason code, description text, and
 * whether images must accompany it.
 */
package com.valsaro.weshop.module.refund;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RefundReason {
	@Expose
	@SerializedName("number")
	public String mNumber;
	
	@Expose
	@SerializedName("reason")
	public int mReason;
	
	@Expose
	@SerializedName("desc")
	public String mDesc;
	
	@Expose
	@SerializedName("img_require")
	public boolean mImageRequired;
}
