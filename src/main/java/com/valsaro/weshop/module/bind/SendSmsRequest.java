/*
 * Builds a POST call to "beibei.sms.send" parsed into CommonData. The constructor presets the type
 * parameter, and each setter writes one entity parameter and returns this.
 */
package com.valsaro.weshop.module.bind;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;
import com.valsaro.weshop.base.CommonData;

public class SendSmsRequest extends BaseApiRequest<CommonData> {
    public SendSmsRequest() {
        setApiMethod("beibei.sms.send");
        // Sets the default type "validate". A later setType call replaces it, since both write the
        // "type" key.
        setType("validate");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
    }

    public SendSmsRequest setText(String text) {
        mEntityParams.put("text", text);
        return this;
    }

    public SendSmsRequest setTel(String tel) {
        try {
            mEntityParams.put("tel", tel);
        }catch (Exception e){
            e.printStackTrace();
        }
        return this;
    }

    @Deprecated
    public SendSmsRequest setIsEncrypt(boolean isEncrypt){
        // The boolean is sent as the string "true" or "false".
        mEntityParams.put("is_encrypt", String.valueOf(isEncrypt));
        return this;
    }

    public SendSmsRequest setType(String type){
        mEntityParams.put("type", type);
        return this;
    }
}
