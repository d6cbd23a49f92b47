/*
 * Builds a request for the list of shipping companies, parsed into ShipmentCompanyList, with
 * response caching on and an expiry of 86400 in the unit setCacheExpires takes.
 */
package com.valsaro.weshop.module.order;

import com.valsaro.weshop.base.BaseApiRequest;

/**
 * 描    述：获取快递公司request
 */
public class GetShipmentCompanyRequest extends BaseApiRequest<ShipmentCompanyList> {
    public GetShipmentCompanyRequest() {
        setApiMethod("beibei.shipment.company.get");
        setTarget(ShipmentCompanyList.class);
        setSupportCache(true);
        setCacheExpires(86400L);
    }
}
