/*
 * Gson target for the time server's reply, mapping its ts field to timestamp, which setServerTime
 * treats as seconds.
 */
package com.valsaro.weshop.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class ServerTimeModel extends BaseModel {
	@SerializedName("ts")
    @Expose
    public long timestamp;
}
