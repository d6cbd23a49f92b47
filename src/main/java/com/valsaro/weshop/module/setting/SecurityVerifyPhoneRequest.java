/*
 * Builds an uncached POST request that checks the code sent to the current phone before a number
 * change, with the reply parsed into CommonData.
 */
package com.valsaro.weshop.module.setting;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;

public class SecurityVerifyPhoneRequest extends BaseApiRequest<CommonData> {

    /**
     * 验证原手机号验证码请求
     */
    public SecurityVerifyPhoneRequest() {
        setApiMethod("beibei.user.tel.change.verify");
        setRequestType(RequestType.POST);
        setSupportCache(false);
        setTarget(CommonData.class);
    }

    public void setAuthCode(String code) {
        // Any exception while storing the code is printed and swallowed; the setter returns
        // nothing, so it can't be chained.
        try {
            mEntityParams.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
