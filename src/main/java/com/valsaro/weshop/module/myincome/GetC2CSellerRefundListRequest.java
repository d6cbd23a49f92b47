/*
 * Builds a GET call to the seller refund method, with the reply parsed into C2CSellerTradeList.
 * setPage and setPageSize put URL parameters and return this, so a caller can chain them before
 * queueing.
 */
package com.valsaro.weshop.module.myincome;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;

public class GetC2CSellerRefundListRequest extends BaseApiRequest<C2CSellerTradeList> {

    public GetC2CSellerRefundListRequest() {
        setApiMethod("beibei.ctc.seller.refund.get");
        setRequestType(RequestType.GET);
        setTarget(C2CSellerTradeList.class);
    }

    public GetC2CSellerRefundListRequest setPage(int page) {
        mUrlParams.put("page", page);
        return this;
    }

    public GetC2CSellerRefundListRequest setPageSize(int pageSize) {
        mUrlParams.put("page_size", pageSize);
        return this;
    }
}
