/*
 * Fetches a page of the user's addresses, then fills each address's province, city and area names
 * from the local region table by their ids.
 */
package com.valsaro.weshop.module.address;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseApiRequest;

import java.util.List;

/**
 * 获取地址列表的请求
 */
public class GetAddressListRequest extends BaseApiRequest<AddressList> {
    public GetAddressListRequest() {
        setApiMethod("beibei.user.address.get");
        setTarget(AddressList.class);
    }

    /**
     * Paging goes in the URL parameters, and both setters return this so they can be chained.
     */
    public GetAddressListRequest setPage(int page) {
        mUrlParams.put("page", page);
        return this;
    }

    public GetAddressListRequest setPageSize(int pageSize) {
        mUrlParams.put("page_size", pageSize);
        return this;
    }

    @Override
    public AddressList execute() {
        AddressList addressList = super.execute();
        fillRegion(addressList.mAddress);
        return addressList;
    }

    @Override
    public void executeWithoutResult() {
        // Runs the same fetch and name lookup as execute but discards the result.
        AddressList addressList = super.execute();
        fillRegion(addressList.mAddress);
    }

    /**
     * A name stays null when its id is missing from the region table. The parsed list must be
     * non-null or the loop throws.
     */
    private void fillRegion(List<Address> addressList) {
        BeibeiDB db = WeShopApplication.getDB();
        for (Address address : addressList) {
            address.mProvince = db.getRegionName(address.mProvinceId);
            address.mCity = db.getRegionName(address.mCityId);
            address.mArea = db.getRegionName(address.mAreaId);
        }
    }
}
