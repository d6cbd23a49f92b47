/*
 * One page of withdrawal records plus count, the server's total, which the list screen compares
 * with the records loaded.
 */
package com.valsaro.weshop.module.withdraw;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

public class WithdrawList extends BaseModel {
	
	@Expose
	public int count;
	
	@Expose
	@SerializedName("withdraw_records")
	public List<Withdraw> mWithdrawList;
}
