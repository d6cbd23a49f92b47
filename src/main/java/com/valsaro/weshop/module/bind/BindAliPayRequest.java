/*
 * Builds a non-cached POST call to the API method "beibei.user.alipay.bind" that parses a
 * CommonData reply. Its chained setters put the account, real name and code into the entity params
 * under "alipay", "real_name" and "code".
 */
package com.valsaro.weshop.module.bind;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;
import com.valsaro.weshop.base.CommonData;

public class BindAliPayRequest extends BaseApiRequest<CommonData> {

	public BindAliPayRequest() {
		setApiMethod("beibei.user.alipay.bind");
		setRequestType(RequestType.POST);
		setTarget(CommonData.class);
		setSupportCache(false);
	}

	public BindAliPayRequest setAliPay(String aliPay) {
		mEntityParams.put("alipay", aliPay);
		return this;
	}

	public BindAliPayRequest setRealName(String realName) {
		mEntityParams.put("real_name", realName);
		return this;
	}

	public BindAliPayRequest setCode(String authCode) {
		mEntityParams.put("code", authCode);
		return this;
	}

}
