/*
 * Builds a POST request for the shipping check, whose reply Gson parses into CheckShippingData.
 * Callers chain setCartIds, setNums and setAddressId to add the "cart_ids", "nums" and "aid"
 * parameters.
 */
package com.valsaro.weshop.module.common;

import com.valsaro.weshop.base.BaseApiRequest;

public class CheckTradeShippingRequest extends BaseApiRequest<CheckShippingData>{

    public CheckTradeShippingRequest(){
        setApiMethod("beibei.trade.shipping.check");
        setRequestType(RequestType.POST);
        setTarget(CheckShippingData.class);
    }

    public CheckTradeShippingRequest setCartIds(String cids) {
        mEntityParams.put("cart_ids", cids);
        return this;
    }

    public CheckTradeShippingRequest setNums(String nums) {
        mEntityParams.put("nums", nums);
        return this;
    }

    public CheckTradeShippingRequest setAddressId(int aid) {
        mEntityParams.put("aid", aid);
        return this;
    }
}
