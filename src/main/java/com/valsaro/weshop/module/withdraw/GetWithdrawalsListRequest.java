/*
 * Builds an uncached GET for a page of withdrawal records, parsed into WithdrawList; page and page
 * size travel as URL parameters rather than body parameters.
 */
package com.valsaro.weshop.module.withdraw;

import com.valsaro.weshop.base.BaseApiRequest;

public class GetWithdrawalsListRequest extends BaseApiRequest<WithdrawList> {

    public GetWithdrawalsListRequest() {
        setApiMethod("beibei.ctc.seller.withdraw.get");
        setRequestType(RequestType.GET);
        setTarget(WithdrawList.class);
        setSupportCache(false);
    }

    public GetWithdrawalsListRequest setPage(int page) {
        mUrlParams.put("page", page);
        return this;
    }

    public GetWithdrawalsListRequest setPageSize(int pageSize) {
        mUrlParams.put("page_size", pageSize);
        return this;
    }

}
