package com.valsaro.weshop.module.order;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;

/**
 * Builds a POST request that marks an order as shipped. The body carries the order id, an integer
 * type, and the shipping company name and code, and the reply is parsed into CommonData. Each
 * setter writes one body field and returns this for chaining.
 */
public class DeliverRequest extends BaseApiRequest<CommonData> {
    public DeliverRequest() {
        setApiMethod("beibei.ctc.order.delivery");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
    }

    public DeliverRequest setOid(String oid) {
        mEntityParams.put("oid", oid);
        return this;
    }

    public DeliverRequest setType(int type) {
        mEntityParams.put("type", type);
        return this;
    }

    public DeliverRequest setShipName(String ship_name) {
        mEntityParams.put("ship_name", ship_name);
        return this;
    }

    public DeliverRequest setShipCode(String ship_code) {
        mEntityParams.put("ship_code", ship_code);
        return this;
    }
}
