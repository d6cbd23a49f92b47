/*
 * Builds a POST call to "beibei.user.tel.verify" parsed into CommonData, carrying the code passed
 * to the constructor as its "code" parameter.
 */
package com.valsaro.weshop.module.bind;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;
import com.valsaro.weshop.base.CommonData;

public class VerifyPhoneRequest extends BaseApiRequest<CommonData> {

    public VerifyPhoneRequest(String code) {
        setApiMethod("beibei.user.tel.verify");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
        this.mEntityParams.put("code", code);
    }
}
