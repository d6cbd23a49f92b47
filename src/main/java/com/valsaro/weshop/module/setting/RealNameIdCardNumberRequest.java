/*
 * Builds an uncached POST request to the ID card auth API method, parsed into CommonData. Its
 * chainable setters add the name and ID number as entity parameters, sent as given.
 */
package com.valsaro.weshop.module.setting;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;

public class RealNameIdCardNumberRequest extends BaseApiRequest<CommonData> {

    /**
     * 实名认证
     */
    public RealNameIdCardNumberRequest() {
        setApiMethod("beibei.ctc.user.id.card.auth");
        setRequestType(RequestType.POST);
        setSupportCache(false);
        setTarget(CommonData.class);
    }

    public RealNameIdCardNumberRequest setName(String name) {
        mEntityParams.put("name", name);
        return this;
    }

    public RealNameIdCardNumberRequest setNumber(String identityNo) {
        mEntityParams.put("number", identityNo);
        return this;
    }
}
