/*
 * Builds a POST call to the product delete method that returns CommonData. Each setter puts one
 * body parameter and returns the same request, so the calls can be chained before the request is
 * sent.
 */
package com.valsaro.weshop.module.myproducts;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;
import com.valsaro.weshop.base.CommonData;

/**
 * 批量删除商品
 */

public class DoProductDelReq extends BaseApiRequest<CommonData> {

    public DoProductDelReq() {
        setApiMethod("beibei.ctc.seller.product.delete");
        setTarget(CommonData.class);
        setRequestType(RequestType.POST);
    }

    /**
     * 商品ID
     */
    public DoProductDelReq setPid(String pid){
        // The id is sent under the plural key "pids" as the single string passed in.
        mEntityParams.put("pids", pid);
        return this;
    }

    /**
     * 分销商shopID
     */
    public DoProductDelReq setFid(String fid){
        mEntityParams.put("fx_sids", fid);
        return this;
    }

    /**
     * 商品类型
     */
    public DoProductDelReq setType(int type){
        mEntityParams.put("type",type);
        return this;
    }
}
