/*
 * Builds a POST call to "beibei.user.email.verify" with caching off and the reply parsed into
 * CommonData. The email goes either as a plain "email" parameter or, together with a password,
 * inside an encrypted "passport".
 */
package com.valsaro.weshop.module.bind;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.utils.SecurityUtils;

public class VerifyEmailRequest extends BaseApiRequest<CommonData> {

    public VerifyEmailRequest() {
        setApiMethod("beibei.user.email.verify");
        setRequestType(RequestType.POST);
        setSupportCache(false);
        setTarget(CommonData.class);
    }

    public VerifyEmailRequest setEmail(String email) {
        mEntityParams.put("email", email);
        return this;
    }

    public VerifyEmailRequest setEmailAndPassword(String email, String password) {
        try {
            // Email and password are joined with three spaces and then encrypted. If encryption
            // throws, only the trace is printed and no passport is added.
            mEntityParams.put("passport", SecurityUtils.encrypt(email + "   " + password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
