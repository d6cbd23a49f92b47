/*
 * Builds the POST request that updates a password, with caching turned off. setTelPwdCode joins
 * phone, password and code with three spaces, encrypts the string through SecurityUtils and stores
 * it as the passport parameter.
 */
package com.valsaro.weshop.module.login;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.utils.SecurityUtils;

public class UpdatePasswordRequest extends
        BaseApiRequest<CommonData> {


    public UpdatePasswordRequest() {
        setApiMethod("beibei.user.passwd.update");
        setRequestType(RequestType.POST);
        setSupportCache(false);
        setTarget(CommonData.class);
    }

    public UpdatePasswordRequest setTelPwdCode(String tel, String pwd, String code) {
        try {
            String mEncryptStr;
            // Example: tel t, pwd w, code c gives "t   w   c" before encryption.
            mEncryptStr = SecurityUtils.encrypt(tel + "   " + pwd + "   " + code); // 三个空格做分割
            mEntityParams.put("passport", mEncryptStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

}
