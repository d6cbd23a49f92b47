/*
 * POST request that approves a refund through the seller refund approve API, with return address,
 * contact and phone as body fields; the setters chain by returning this.
 */
package com.valsaro.weshop.module.refund;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;
import com.valsaro.weshop.base.CommonData;

public class C2CRefundApproveRequest  extends BaseApiRequest<CommonData> {

    public C2CRefundApproveRequest() {
        setApiMethod("beibei.ctc.seller.refund.approve");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
    }

    public C2CRefundApproveRequest setRefundId(String refundId) {
        // The refund id goes under the key orid here, not under refund_id as in the other refund
        // requests in this package.
        mEntityParams.put("orid", refundId);
        return this;
    }

    public C2CRefundApproveRequest setAddress(String address) {
        mEntityParams.put("return_address", address);
        return this;
    }

    public C2CRefundApproveRequest setContact(String contact) {
        mEntityParams.put("contacts", contact);
        return this;
    }

    public C2CRefundApproveRequest setTel(String tel) {
        mEntityParams.put("tel", tel);
        return this;
    }
}
