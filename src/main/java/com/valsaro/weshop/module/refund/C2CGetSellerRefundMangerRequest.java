/*
 * GET request for one page of the seller's refund list, parsed into SellerRefundList; each setter
 * adds a URL parameter and returns this so calls chain, as the fragment does.
 */
package com.valsaro.weshop.module.refund;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;

public class C2CGetSellerRefundMangerRequest extends BaseApiRequest<SellerRefundList> {

    public C2CGetSellerRefundMangerRequest() {
        setApiMethod("beibei.ctc.seller.refund.manage");
        setTarget(SellerRefundList.class);
        setRequestType(RequestType.GET);
    }
    
    public C2CGetSellerRefundMangerRequest setPage(int  page) {
        // The fragment's refresh sends 1 here, so pages count from 1.
        mUrlParams.put("page", page);
        return this;
    }
    
    public C2CGetSellerRefundMangerRequest setPageSize(int  pageSize) {
        mUrlParams.put("page_size", pageSize);
        return this;
    }
    
    public C2CGetSellerRefundMangerRequest setRefundType(int  refundType) {
        mUrlParams.put("refund_type", refundType);
        return this;
    }
    
    
}
