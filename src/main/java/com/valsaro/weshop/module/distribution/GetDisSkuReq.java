/*
 * Request for a product's SKU data, parsed into SKU; setFid sends its argument as the fx_pid
 * parameter.
 */
package com.valsaro.weshop.module.distribution;

import com.valsaro.weshop.base.BaseApiRequest;

public class GetDisSkuReq extends BaseApiRequest<SKU> {

    public GetDisSkuReq() {
        setApiMethod("beibei.ctc.fenxiao.product.sku.get");
        setTarget(SKU.class);
    }
    public GetDisSkuReq setFid(String fid) {
        mUrlParams.put("fx_pid", fid);
        return this;
    }
}
