/*
 * Gson model pairing a nested C2CToken under the "token" key with a list of strings from "im_ips".
 */
package com.valsaro.weshop.module.im;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

public class IMIpToken extends BaseModel {
	@SerializedName(value = "token")
	@Expose
	public C2CToken mToken;
	@SerializedName(value = "im_ips")
	@Expose
	public List<String> mImIps;
}
