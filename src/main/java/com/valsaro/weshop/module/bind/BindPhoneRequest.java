/*
 * Builds a POST call to the "beibei.user.quick.join" API method whose reply is parsed into
 * CommonData. Each setter adds an entity parameter and returns the request, so calls can be
 * chained.
 */
package com.valsaro.weshop.module.bind;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.utils.SecurityUtils;

public class BindPhoneRequest extends BaseApiRequest<CommonData> {

    public BindPhoneRequest() {
        setApiMethod("beibei.user.quick.join");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
    }

    public BindPhoneRequest setToken(String token){
        mEntityParams.put("token", token);
        return this;
    }

    public BindPhoneRequest setPhoneAndCode(String phone,String code){
        try{
            // Phone and code are joined with three spaces and then encrypted into "passport". If
            // encryption throws, only the stack trace is printed and this call adds no passport.
            mEntityParams.put("passport", SecurityUtils.encrypt(phone + "   " + code));
        }catch(Exception e){
            e.printStackTrace();
        }
        return this;
    }
}
