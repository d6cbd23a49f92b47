/*
 * Builds a POST API request whose reply is parsed into UpyunParam; setUpsign packs business type,
 * width, height and extension into one encrypted field.
 */
package com.valsaro.weshop.module.upyun;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.utils.SecurityUtils;

public class GetUpyunParamRequest extends BaseApiRequest<UpyunParam> {

    public GetUpyunParamRequest () {
        setApiMethod("beibei.outer.upyun.param.get");
        setTarget(UpyunParam.class);
        setRequestType(RequestType.POST);
    }

    public GetUpyunParamRequest setUpsign(String bizType, int width, int height, String extension) {
        try {
            // For example "avatar", 200, 100, "jpg" become "avatar;200;100;jpg" before encryption;
            // if encryption throws, the trace is printed, upsign stays unset and the builder is
            // still returned.
            mEntityParams.put("upsign", SecurityUtils.encrypt(String.format("%s;%d;%d;%s", bizType, width, height, extension)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
