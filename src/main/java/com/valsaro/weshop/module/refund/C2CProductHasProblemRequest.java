/*
 * POST request to the seller refund ship API, whose response is parsed as CommonData; chained
 * setters put the refund id, reason, images, return address, contact and phone into the body
 * parameters.
 */
package com.valsaro.weshop.module.refund;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;
import com.valsaro.weshop.base.CommonData;

public class C2CProductHasProblemRequest extends BaseApiRequest<CommonData> {

    public C2CProductHasProblemRequest() {
        // Because this is a POST, every setter writes to mEntityParams, the body, rather than to
        // URL parameters.
        setApiMethod("beibei.ctc.seller.refund.ship");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
    }

    public C2CProductHasProblemRequest setRefundId(String refundId) {
        mEntityParams.put("refund_id", refundId);
        return this;
    }
    
    public C2CProductHasProblemRequest setReason(String reason) {
        mEntityParams.put("reason", reason);
        return this;
    }

    public C2CProductHasProblemRequest setImgs(String Imgs) {
        // The images value is sent under imgs as the single string given.
        mEntityParams.put("imgs", Imgs);
        return this;
    }

    public C2CProductHasProblemRequest setAddress(String address) {
        mEntityParams.put("return_address", address);
        return this;
    }

    public C2CProductHasProblemRequest setContact(String contact) {
        mEntityParams.put("contacts", contact);
        return this;
    }

    public C2CProductHasProblemRequest setTel(String tel) {
        mEntityParams.put("tel", tel);
        return this;
    }
}
