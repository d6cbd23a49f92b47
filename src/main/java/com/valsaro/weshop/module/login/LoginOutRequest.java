/*
 * Request for the logout API call, with its response parsed into CommonData.
 */
package com.valsaro.weshop.module.login;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;

public class LoginOutRequest extends BaseApiRequest<CommonData> {

    public LoginOutRequest(){
        setApiMethod("beibei.user.logout");
        setTarget(CommonData.class);
    }
}
