/*
 * Builds a request for one shipment's tracking detail, parsed into ShipmentDetail; setShipmentId
 * puts the integer id into the URL parameters.
 */
package com.valsaro.weshop.module.order;

import com.valsaro.weshop.base.BaseApiRequest;

/**
 * 描    述：物流详情request
 */
public class GetShipmentRequest extends BaseApiRequest<ShipmentDetail> {
    public GetShipmentRequest() {
        setApiMethod("beibei.shipment.get");
        setTarget(ShipmentDetail.class);
    }

    public void setShipmentId(int id) {
        mUrlParams.put("shipment_id", id);
    }
}
