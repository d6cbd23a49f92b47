/*
 * Gson model holding a token string with its expiry and remaining seconds, both declared as String
 * rather than numbers.
 */
package com.valsaro.weshop.module.im;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class C2CToken extends BaseModel {

	@SerializedName(value="token")
	@Expose
	public String mToken;
	
	@SerializedName(value="expiryTimeSeconds")
	@Expose
	public String mExpiryTimeSeconds;
	
	@SerializedName(value="leftSeconds")
	@Expose
	public String mLeftSeconds;
}
