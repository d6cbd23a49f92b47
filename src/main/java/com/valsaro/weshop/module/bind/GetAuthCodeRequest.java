/*
 * Builds a POST call to "beibei.user.code.send" with caching turned off and the reply parsed into
 * CommonData. setKey and setTel add the "key" and "tel" parameters and return this for chaining.
 */
package com.valsaro.weshop.module.bind;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;
import com.valsaro.weshop.base.CommonData;

public class GetAuthCodeRequest extends BaseApiRequest<CommonData> {

    public GetAuthCodeRequest() {
        setApiMethod("beibei.user.code.send");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
        setSupportCache(false);
    }

    public GetAuthCodeRequest setKey(String key){
        this.mEntityParams.put("key", key);
        return this;
    }

    public GetAuthCodeRequest setTel(String tel){
        this.mEntityParams.put("tel", tel);
        return this;
    }
}
