/*
 * Builds a GET call to the seller trade method, with the reply parsed into C2CSellerTradeList.
 * Each setter puts one URL parameter and returns this, so calls chain.
 */
package com.valsaro.weshop.module.myincome;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;

public class GetC2CSellerTradeListRequest extends BaseApiRequest<C2CSellerTradeList> {

    public GetC2CSellerTradeListRequest() {
        setApiMethod("beibei.ctc.seller.trade.get");
        setRequestType(RequestType.GET);
        setTarget(C2CSellerTradeList.class);
    }

    public GetC2CSellerTradeListRequest setPage(int page) {
        mUrlParams.put("page", page);
        return this;
    }

    public GetC2CSellerTradeListRequest setPageSize(int pageSize) {
        mUrlParams.put("page_size", pageSize);
        return this;
    }

    /**
     * The zy_p_max and fx_p_max keys match the ones C2CSellerTradeList reads back into mZYPMax and
     * mFXPMax.
     */
    public GetC2CSellerTradeListRequest setZYProductMax(String zyProductMax) {
        mUrlParams.put("zy_p_max", zyProductMax);
        return this;
    }

    public GetC2CSellerTradeListRequest setFXProductMax(String fxProductMax) {
        mUrlParams.put("fx_p_max", fxProductMax);
        return this;
    }
}
