/*
 * Describes a GET call to the shop profile API method whose reply is parsed into ShopProfileModle.
 */
package com.valsaro.weshop.module.shopmanager;

import com.valsaro.weshop.base.BaseApiRequest;

public class GetShopProfileRequest extends BaseApiRequest<ShopProfileModle> {
    public GetShopProfileRequest() {
        setApiMethod("beibei.ctc.shop.profile.get");
        setRequestType(RequestType.GET);
        setTarget(ShopProfileModle.class);
    }
}
