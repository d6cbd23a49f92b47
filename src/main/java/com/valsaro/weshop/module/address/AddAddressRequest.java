/*
 * Builds a POST request to the address-add API method whose reply is parsed as AddressUpdateData.
 * The constructor fixes the method, verb and result type, and setAddress then fills the request
 * body from an Address.
 */
package com.valsaro.weshop.module.address;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;

public class AddAddressRequest extends BaseApiRequest<AddressUpdateData> {

    public AddAddressRequest() {
        setApiMethod("beibei.user.address.add");
        setRequestType(RequestType.POST);
        setTarget(AddressUpdateData.class);
    }

    /**
     * Copies each field under the key the API takes. The phone goes out as "tel" even though
     * Address reads it from "mobile". A null address throws at the first read.
     */
    public void setAddress(Address address) {
        mEntityParams.put("aid", address.mId);
        mEntityParams.put("name", address.mName);
        mEntityParams.put("tel", address.mPhone);
        mEntityParams.put("province", address.mProvinceId);
        mEntityParams.put("city", address.mCityId);
        mEntityParams.put("area", address.mAreaId);
        mEntityParams.put("address", address.mDetail);
        mEntityParams.put("zip", address.mZip);
        mEntityParams.put("is_default", address.mIsDefault);
    }
}
