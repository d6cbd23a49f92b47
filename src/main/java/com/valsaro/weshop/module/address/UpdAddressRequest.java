package com.valsaro.weshop.module.address;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;

/**
 * 更新地址请求
 */
public class UpdAddressRequest extends BaseApiRequest<AddressUpdateData> {

    /**
     * Builds a POST request to "beibei.user.address.update" and parses the reply into
     * AddressUpdateData, which carries card and shipping fields.
     */
    public UpdAddressRequest() {
        setApiMethod("beibei.user.address.update");
        setRequestType(RequestType.POST);
        setTarget(AddressUpdateData.class);
    }

    /**
     * Copies every address field into the body. "aid" identifies the record, and region fields are
     * sent as ids rather than names.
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
