/*
 * Builds a POST call to the product shelve method that returns CommonData. Chained setters put
 * status, type, product ids and distributor shop ids into the request body. The product id and
 * shop id keys are the same ones the delete request uses.
 */
package com.valsaro.weshop.module.myproducts;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;
import com.valsaro.weshop.base.CommonData;

public class DoProductShellReq extends BaseApiRequest<CommonData> {

    public DoProductShellReq() {
        setApiMethod("beibei.ctc.seller.product.shelve");
        setTarget(CommonData.class);
        setRequestType(RequestType.POST);
    }

    public DoProductShellReq setStatus(int status) {
        // Sent as an int; the shown code does not limit its range.
        mEntityParams.put("status", status);
        return this;
    }

    public DoProductShellReq setType(int type) {
        mEntityParams.put("type", type);
        return this;
    }

    public DoProductShellReq setPid(String pid) {
        mEntityParams.put("pids", pid);
        return this;
    }
    public DoProductShellReq setFid(String fid) {
        mEntityParams.put("fx_sids", fid);
        return this;
    }

}
