/*
 * Builds the POST request that adds a distribution product, filling its entity parameters through
 * chained setters and naming CommonData as the type the response is parsed into.
 */
package com.valsaro.weshop.module.distribution;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;

public class AddDisProductReq extends BaseApiRequest<CommonData> {

    public AddDisProductReq() {
        setApiMethod("beibei.ctc.fenxiao.product.add");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
    }

    /**
     * Each setter stores one value under its wire key in mEntityParams and returns this, so calls
     * chain as DistributionAdapter does with setFid.
     */
    public AddDisProductReq setFid(String fid) {
        mEntityParams.put("fx_pid", fid);
        return this;
    }

    public AddDisProductReq setProfit(double f) {
        mEntityParams.put("profit", f);
        return this;
    }

    public AddDisProductReq setOperator(int profitOperator) {
        mEntityParams.put("profit_operator", profitOperator);
        return this;
    }

    /**
     * 设置价格
     */
    public AddDisProductReq setPrice(int p){
        mEntityParams.put("fx_price",p);
        return this;
    }

}
