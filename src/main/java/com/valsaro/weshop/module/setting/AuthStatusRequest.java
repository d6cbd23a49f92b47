/*
 * Parameterless GET request whose reply is parsed into AuthResult.
 */
package com.valsaro.weshop.module.setting;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;

public class AuthStatusRequest extends BaseApiRequest<AuthResult> {

    public AuthStatusRequest() {
        setApiMethod("beibei.ctc.user.realname.auth.status");
        setRequestType(RequestType.GET);
        setTarget(AuthResult.class);
    }
}
