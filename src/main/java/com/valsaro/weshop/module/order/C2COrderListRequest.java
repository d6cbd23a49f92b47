/*
 * Builds a paged GET request for the seller's order list, parsed into OrderList, with optional
 * status and the fx_p_max and zy_p_max values as URL parameters.
 */
package com.valsaro.weshop.module.order;

import com.valsaro.weshop.base.BaseApiRequest;

public class C2COrderListRequest extends BaseApiRequest<OrderList> {
    public C2COrderListRequest() {
        setApiMethod("beibei.ctc.seller.order.get");
        setRequestType(RequestType.GET);
        setTarget(OrderList.class);
    }

    /**
     * Each setter writes one URL parameter and returns this, so calls can be chained; setting a
     * key twice keeps only the last value.
     */
    public C2COrderListRequest setPage(int page) {
        mUrlParams.put("page", page);
        return this;
    }

    public C2COrderListRequest setPageSize(int pageSize) {
        mUrlParams.put("page_size", pageSize);
        return this;
    }

    public C2COrderListRequest setStatus(int status) {
        mUrlParams.put("status", status);
        return this;
    }

    public C2COrderListRequest setFxMax(long fx_max) {
        mUrlParams.put("fx_p_max", fx_max);
        return this;
    }

    public C2COrderListRequest setZyMax(long zy_max) {
        mUrlParams.put("zy_p_max", zy_max);
        return this;
    }
}
