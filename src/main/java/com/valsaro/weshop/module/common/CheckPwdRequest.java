/*
 * Builds a POST API request that checks the user's password; the password is sent encrypted by
 * SecurityUtils, and the reply is parsed as CommonData.
 */
package com.valsaro.weshop.module.common;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.utils.SecurityUtils;

/**
 * 校验用户密码请求
 */
public class CheckPwdRequest extends BaseApiRequest<CommonData>{

    public CheckPwdRequest() {
        setApiMethod("beibei.user.check.password");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
    }

    public CheckPwdRequest setPwd(String pwd){
        // If encryption throws, the stack trace is printed and no "password" parameter is added,
        // but the request is still returned for chaining.
        try {
            this.mEntityParams.put("password", SecurityUtils.encrypt(pwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

}
