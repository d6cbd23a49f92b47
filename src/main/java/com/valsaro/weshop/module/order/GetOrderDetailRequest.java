/*
 * Builds a request for an order's detail under "beibei.trade.order.get", parsed into the same
 * OrderDetail type the seller detail request uses; the id goes under "oid".
 */
package com.valsaro.weshop.module.order;

import com.valsaro.weshop.base.BaseApiRequest;

public class GetOrderDetailRequest extends BaseApiRequest<OrderDetail> {
    public GetOrderDetailRequest() {
        setApiMethod("beibei.trade.order.get");
        setTarget(OrderDetail.class);
    }

    public void setOrderId(String id) {
        mUrlParams.put("oid", id);
    }
}
