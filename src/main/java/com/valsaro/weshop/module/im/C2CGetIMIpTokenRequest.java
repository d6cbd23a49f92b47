/*
 * Sets up a GET call to the "beibei.im.token.get" API method, whose response is parsed into an
 * IMIpToken.
 */
package com.valsaro.weshop.module.im;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;

public class C2CGetIMIpTokenRequest extends BaseApiRequest<IMIpToken> {

	public C2CGetIMIpTokenRequest() {
		setApiMethod("beibei.im.token.get");
		setRequestType(RequestType.GET);
		setTarget(IMIpToken.class);
	}
}
