/*
 * Builds an uncached POST that cancels the withdrawal with the given wid and parses the reply into
 * CommonData.
 */
package com.valsaro.weshop.module.withdraw;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;

public class CancelWithdrawalsRequest extends BaseApiRequest<CommonData> {

    public CancelWithdrawalsRequest () {
        setApiMethod("beibei.ctc.seller.withdraw.cancel");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
        setSupportCache(false);
    }

    /**
     * Chainable; the id goes in the request body.
     */
    public CancelWithdrawalsRequest setWid(int wid) {
        mEntityParams.put("wid", wid);
        return this;
    }

}
