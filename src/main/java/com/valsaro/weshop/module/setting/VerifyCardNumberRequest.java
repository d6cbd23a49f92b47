/*
 * Builds an uncached POST request to the user card verify API method, parsed into CommonData. Its
 * chainable setters add the name, number and imgs entity parameters.
 */
package com.valsaro.weshop.module.setting;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;

public class VerifyCardNumberRequest extends BaseApiRequest<CommonData> {

    public VerifyCardNumberRequest() {
        setApiMethod("beibei.user.card.verify");
        setRequestType(RequestType.POST);
        setSupportCache(false);
        setTarget(CommonData.class);
    }

    public VerifyCardNumberRequest setName(String name) {
        mEntityParams.put("name", name);
        return this;
    }

    public VerifyCardNumberRequest setNumber(String number) {
        mEntityParams.put("number", number);
        return this;
    }

    /**
     * The imgs value is sent as one string exactly as passed, with no splitting or encoding here.
     */
    public VerifyCardNumberRequest setImgs(String imgs) {
        mEntityParams.put("imgs", imgs);
        return this;
    }

}
