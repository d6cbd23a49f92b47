/*
 * Builds a POST API call that returns CommonData. The token and an encrypted "passport" are sent
 * as entity parameters. The passport holds the email and password joined by three spaces.
 */
package com.valsaro.weshop.module.bind;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.utils.SecurityUtils;

public class BindEmailRequest extends BaseApiRequest<CommonData> {

    public BindEmailRequest(){
        setApiMethod("beibei.user.quick.join");
        setRequestType(BaseApiRequest.RequestType.POST);
        setTarget(CommonData.class);
    }

    public BindEmailRequest setToken(String token){
        mEntityParams.put("token", token);
        return this;
    }

    public BindEmailRequest setEmailAndPwd(String email,String password){
        try {
            // If encryption throws, the stack trace is printed, no passport is set, and the
            // request is still returned for chaining.
            mEntityParams.put("passport", SecurityUtils.encrypt(email + "   " + password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
