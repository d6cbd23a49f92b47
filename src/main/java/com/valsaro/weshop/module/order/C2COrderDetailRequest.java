/*
 * Builds the request for one seller order's detail, parsed into OrderDetail; setOrderId puts the
 * id under "oid" in the URL parameters.
 */
package com.valsaro.weshop.module.order;

import com.valsaro.weshop.base.BaseApiRequest;

public class C2COrderDetailRequest extends BaseApiRequest<OrderDetail> {
    public C2COrderDetailRequest() {
        setApiMethod("beibei.ctc.seller.order.detail.get");
        setTarget(OrderDetail.class);
    }

    public void setOrderId(String orderId) {
        mUrlParams.put("oid", orderId);
    }
}
