/*
 * Builds the POST body for the seller refund reject API: refund id, reason, images string, return
 * address, contact and phone, each set by a chained setter that returns this. The response is
 * parsed as CommonData.
 */
package com.valsaro.weshop.module.refund;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;
import com.valsaro.weshop.base.CommonData;

/**
 * 拒绝退款
 */
public class C2CRejectRefundRequest extends BaseApiRequest<CommonData> {

    public C2CRejectRefundRequest() {
        // As a POST, every setter writes into mEntityParams, the body parameters, not into the
        // URL.
        setApiMethod("beibei.ctc.seller.refund.reject");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
    }

    public C2CRejectRefundRequest setRefundId(String refundId) {
        mEntityParams.put("refund_id", refundId);
        return this;
    }

    public C2CRejectRefundRequest setReason(String reason) {
        mEntityParams.put("reason", reason);
        return this;
    }

    /**
     * The images are sent under imgs as the single string given.
     */
    public C2CRejectRefundRequest setImgs(String Imgs) {
        mEntityParams.put("imgs", Imgs);
        return this;
    }

    public C2CRejectRefundRequest setAddress(String address) {
        mEntityParams.put("return_address", address);
        return this;
    }

    public C2CRejectRefundRequest setContact(String contact) {
        mEntityParams.put("contacts", contact);
        return this;
    }

    public C2CRejectRefundRequest setTel(String tel) {
        mEntityParams.put("tel", tel);
        return this;
    }

}
