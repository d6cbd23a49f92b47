/*
 * POST request to the seller refund receive API carrying only the refund id in its body; the
 * response is parsed as CommonData and the setter returns this for chaining.
 */
package com.valsaro.weshop.module.refund;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;
import com.valsaro.weshop.base.CommonData;

public class C2CRefundReceiveRequest extends BaseApiRequest<CommonData> {

    public C2CRefundReceiveRequest() {
        setApiMethod("beibei.ctc.seller.refund.receive");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
    }
    
    public C2CRefundReceiveRequest setRefundId(String refundId) {
        mEntityParams.put("refund_id", refundId);
        return this;
    }
}
