/*
 * Builds a GET request for one item's detail, parsed into ProductDetail. setPid sends the id under
 * the URL key "id" and setType adds "type"; each returns the request for chaining.
 */
package com.valsaro.weshop.module.publish;

import com.valsaro.weshop.base.BaseApiRequest;

public class GetProductDetailReq extends BaseApiRequest<ProductDetail> {
    public GetProductDetailReq() {
        setApiMethod("beibei.ctc.item.detail.get");
        setRequestType(RequestType.GET);
        setTarget(ProductDetail.class);
    }

    public GetProductDetailReq setPid(String pid) {
        mUrlParams.put("id", pid);
        return this;
    }

    public GetProductDetailReq setType(String type) {
        mUrlParams.put("type", type);
        return this;
    }
}
