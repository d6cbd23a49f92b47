/*
 * Builds a GET request for the seller refund detail API, parsed into C2CRefundDetail; setOid adds
 * the oid URL parameter and returns the request for chaining.
 */
package com.valsaro.weshop.module.refund;

import com.valsaro.weshop.base.BaseApiRequest;

public class C2CSellerRefundDetailRequest extends BaseApiRequest<C2CRefundDetail> {

	public C2CSellerRefundDetailRequest() {
		setApiMethod("beibei.ctc.seller.refund.detail");
		setRequestType(RequestType.GET);
		setTarget(C2CRefundDetail.class);
	}

	public C2CSellerRefundDetailRequest setOid(String oid) {
		mUrlParams.put("oid", oid);
		return this;
	}

}
