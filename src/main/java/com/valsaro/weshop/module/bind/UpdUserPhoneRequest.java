/*
 * Builds a POST call to "beibei.user.tel.update" parsed into CommonData, carrying the new number
 * under "tel" and the verification code under "code". The setters return this for chaining.
 */
package com.valsaro.weshop.module.bind;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;
import com.valsaro.weshop.base.CommonData;

/**
 * 用户修改手机号
 */
public class UpdUserPhoneRequest extends BaseApiRequest<CommonData> {

    public UpdUserPhoneRequest() {
        setApiMethod("beibei.user.tel.update");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
    }

    public UpdUserPhoneRequest setTelephone(String mobile) {
        try {
            // The number is sent as given, with no encryption here, unlike the passport requests.
            mEntityParams.put("tel", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public UpdUserPhoneRequest setCode(String code) {
        mEntityParams.put("code", code);
        return this;
    }

    @Deprecated
    public UpdUserPhoneRequest setIsEncrypt(boolean isEncrypt) {
        // The boolean is sent as the string "true" or "false".
        mEntityParams.put("is_encrypt", String.valueOf(isEncrypt));
        return this;
    }
}
