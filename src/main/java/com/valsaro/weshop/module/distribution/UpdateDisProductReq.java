/*
 * Builds a POST API request whose response is parsed into CommonData. Each setter adds one
 * parameter and returns the same object, so the calls can be chained before the request is sent.
 */
package com.valsaro.weshop.module.distribution;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;

public class UpdateDisProductReq extends BaseApiRequest<CommonData> {

    public UpdateDisProductReq() {
        setApiMethod("beibei.ctc.fenxiao.product.update");
        setRequestType(BaseApiRequest.RequestType.POST);
        setTarget(CommonData.class);
    }

    public UpdateDisProductReq setPid(String pid) {
        mEntityParams.put("fx_pid", pid);
        return this;
    }

    public UpdateDisProductReq setFid(String fid) {
        mEntityParams.put("fx_sid", fid);
        return this;
    }

    public UpdateDisProductReq setProfit(double profit) {
        mEntityParams.put("profit", profit);
        return this;
    }

    public UpdateDisProductReq setOperator(int operator) {
        mEntityParams.put("profit_operator", operator);
        return this;
    }

    /**
     * Unlike the other setters, uid goes into the URL parameters rather than the entity
     * parameters.
     */
    public UpdateDisProductReq setUid(int uid) {
        mUrlParams.put("uid", uid);
        return this;
    }
}
