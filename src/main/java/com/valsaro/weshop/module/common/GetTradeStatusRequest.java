/*
 * API request for the beibei.trade.status.get method that sends the trade id as a URL parameter
 * and parses the reply into CommonData.
 */
package com.valsaro.weshop.module.common;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;

public class GetTradeStatusRequest extends BaseApiRequest<CommonData>{
	public GetTradeStatusRequest() {
		super();
		setApiMethod("beibei.trade.status.get");
		setTarget(CommonData.class);
	}
	
	/**
	 * Returns this so the call can be chained straight after the constructor.
	 */
	public GetTradeStatusRequest setTradeId(String tid) {
		mUrlParams.put("tid", tid);
		return this;
	}
}
