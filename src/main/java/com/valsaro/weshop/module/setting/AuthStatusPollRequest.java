/*
 * GET request parsed into CommonData. Its only parameter, the outer id given to setOutid, goes
 * into the URL as "outer_tid", and the setter returns this for chaining.
 */
package com.valsaro.weshop.module.setting;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;
import com.valsaro.weshop.base.CommonData;

public class AuthStatusPollRequest extends BaseApiRequest<CommonData> {

    public AuthStatusPollRequest() {
        setApiMethod("beibei.ctc.user.robin.auth.get");
        setRequestType(RequestType.GET);
        setTarget(CommonData.class);
    }

    public AuthStatusPollRequest setOutid(String outid) {
        mUrlParams.put("outer_tid", outid);
        return this;
    }
}
