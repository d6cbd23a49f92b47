/*
 * Builds a POST request to the "beibei.user.address.del" method that deletes one address and
 * parses the reply as plain CommonData; the target address goes in the body as "aid".
 */
package com.valsaro.weshop.module.address;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;
import com.valsaro.weshop.base.CommonData;

/**
 * 删除一个地址的请求。
 */
public class DelAddressRequest extends BaseApiRequest<CommonData> {
    public DelAddressRequest() {
        setApiMethod("beibei.user.address.del");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
    }

    public void setAddressId(int addressId) {
        mEntityParams.put("aid", addressId);
    }
}
