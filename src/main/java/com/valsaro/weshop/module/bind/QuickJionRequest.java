/*
 * Builds the POST "beibei.user.quick.join" call parsed into CommonData. It carries a bind type, a
 * token, and a passport for either a new or an existing account. Both passport setters write the
 * same "passport" key, so the one called last wins.
 */
package com.valsaro.weshop.module.bind;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.utils.SecurityUtils;

public class QuickJionRequest extends BaseApiRequest<CommonData> {

    public QuickJionRequest() {
        setApiMethod("beibei.user.quick.join");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
    }

    public QuickJionRequest setBindType(String type){
        this.mEntityParams.put("bind_type", type);
        return this;
    }

    public QuickJionRequest setToken(String token){
        this.mEntityParams.put("token", token);
        return this;
    }

    public QuickJionRequest setNewAccountPassport(String phone, String code, String password){
        try {
        // Fields are joined in the order phone, code, password, with three spaces between each,
        // and then encrypted. If encryption throws, only the trace is printed and no passport is
        // added.
        this.mEntityParams.put("passport", SecurityUtils.encrypt(phone + "   " + code + "   " + password));
        }catch (Exception e){
            e.printStackTrace();;
        }
        return this;
    }

    public QuickJionRequest setOldAccountPassport(String account, String password){
        try {
            // Uses the two-field form, account then password, with the same three-space separator
            // as the new-account passport.
            this.mEntityParams.put("passport",SecurityUtils.encrypt(account + "   " + password));
        }catch (Exception e){
            e.printStackTrace();;
        }
        return this;
    }
}
