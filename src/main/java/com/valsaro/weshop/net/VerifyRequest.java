/*
 * POST request for API method "beibei.request.verify", parsed into CommonData. It sends the
 * entered value plus exception_type and type copied from the ErrorData.
 */
package com.valsaro.weshop.net;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;

public class VerifyRequest extends BaseApiRequest<CommonData> {

    public VerifyRequest(String value, ErrorData errorData) {
        setApiMethod("beibei.request.verify");
        setTarget(CommonData.class);
        setRequestType(BaseApiRequest.RequestType.POST);

        mEntityParams.put("value", value);
        mEntityParams.put("exception_type", errorData.exceptionType);
        mEntityParams.put("type", errorData.type);
    }
}
