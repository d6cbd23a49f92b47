/*
 * Builds the POST request for user registration, tagged with the app channel. Either setter joins
 * credentials with three-space separators, encrypts the string with SecurityUtils and stores it as
 * the single passport parameter. Calling both leaves whichever passport was written last.
 */
package com.valsaro.weshop.module.login;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.SecurityUtils;

public class RegisterRequest extends BaseApiRequest<CommonData> {

    public RegisterRequest() {
        setApiMethod("beibei.user.register");
        setRequestType(RequestType.POST);
        mEntityParams.put("bd", AppUtils.getChannel());
        setTarget(CommonData.class);
    }

    public RegisterRequest setEmailAndPwd(String email, String pwd) {
        try {
            String mEncryptStr;
            mEncryptStr = SecurityUtils.encrypt(email + "   " + pwd); // 三个空格做分割
            mEntityParams.put("passport", mEncryptStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public RegisterRequest setPhoneAndPwdCode(String phone, String pwd, String code, boolean picMode) {
        try {
            String mEncryptStr;
            // Example: phone p, password w, code c with picMode gives "p   w   c   pic" before
            // encryption. If encrypt throws, the trace is printed and passport keeps its previous
            // value.
            mEncryptStr = SecurityUtils.encrypt(phone + "   " + pwd + "   " + code + (picMode ? "   pic" : "")); // 三个空格做分割
            mEntityParams.put("passport", mEncryptStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

}
