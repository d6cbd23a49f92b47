/*
 * Builds a POST to the shop profile update API method, with the reply parsed into CommonData.
 * setAvatar, setNmae and setDesc each put one entity parameter (avatar, name, desc) and return
 * this, so calls can be chained before sending.
 */
package com.valsaro.weshop.module.shopmanager;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;

public class UpdateShopProfileRequest extends BaseApiRequest<CommonData> {

    public UpdateShopProfileRequest() {
        setApiMethod("beibei.ctc.shop.profile.update");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
    }

    public UpdateShopProfileRequest setAvatar(String avatar) {
        mEntityParams.put("avatar", avatar);
        return this;
    }

    public UpdateShopProfileRequest setNmae(String name) {
        mEntityParams.put("name", name);
        return this;
    }

    public UpdateShopProfileRequest setDesc(String desc) {
        mEntityParams.put("desc", desc);
        return this;
    }

}
