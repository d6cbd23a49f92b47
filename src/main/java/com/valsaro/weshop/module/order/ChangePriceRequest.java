package com.valsaro.weshop.module.order;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;

/**
 * Builds a POST request that changes an order item's price, sending "oiid" and "price" as integers
 * in the request body and parsing the reply into CommonData.
 */
public class ChangePriceRequest extends BaseApiRequest<CommonData> {
    public ChangePriceRequest() {
        setApiMethod("beibei.ctc.trade.oi.modify");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
    }

    public ChangePriceRequest setOiid(int oiid) {
        mEntityParams.put("oiid", oiid);
        return this;
    }

    public ChangePriceRequest setPrice(int price) {
        mEntityParams.put("price", price);
        return this;
    }
}
