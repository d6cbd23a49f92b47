/*
 * POST request for beibei.trade.process whose reply is parsed into ProcessResult.
 */
package com.valsaro.weshop.module.common;

import com.valsaro.weshop.base.BaseApiRequest;

public class ProcTradeRequest extends BaseApiRequest<ProcessResult> {

	public ProcTradeRequest() {
		super();
		setApiMethod("beibei.trade.process");
		setRequestType(RequestType.POST);
		setTarget(ProcessResult.class);
	}
	
	/**
	 * The trade id goes into the body parameters rather than the URL, and this setter returns
	 * nothing, so it cannot be chained.
	 */
	public void setTradeId(String tradeId) {
		mEntityParams.put("tid", tradeId);
	}

}
