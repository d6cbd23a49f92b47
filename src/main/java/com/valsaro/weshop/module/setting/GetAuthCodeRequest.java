/*
 * Builds an uncached POST call to the user code-send API that parses its response into CommonData;
 * setKey and setTel add entity params and return this, so calls can be chained.
 */
package com.valsaro.weshop.module.setting;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;

public class GetAuthCodeRequest extends BaseApiRequest<CommonData> {

    public GetAuthCodeRequest() {
        setApiMethod("beibei.user.code.send");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
        setSupportCache(false);
    }
    
    public GetAuthCodeRequest setKey(String key){
        mEntityParams.put("key", key);
        return this;
    }
    
    public GetAuthCodeRequest setTel(String tel){
        mEntityParams.put("tel", tel); 
        return this;
    }

}
