package com.valsaro.weshop.module.login;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;

/**
 *  beibei.user.code.send
 *
 * 功能：发送验证码
 *
 * 请求参数：
 * key	验证码用途，如找回登录密码：find_password
 * tel	手机号码
 */
public class GetAuthCodeRequest extends BaseApiRequest<CommonData> {

    /**
     * Always a POST with caching off, so every tap reaches the server.
     */
    public GetAuthCodeRequest() {
        setApiMethod("beibei.user.code.send");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
        setSupportCache(false);
    }

    /**
     * The setters return this so the request can be built in one chain.
     */
    public GetAuthCodeRequest setKey(String key) {
        mEntityParams.put("key",key);
        return this;
    }

    public GetAuthCodeRequest setTel(String tel) {
        mEntityParams.put("tel", tel);
        return this;
    }


}
