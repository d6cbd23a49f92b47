package com.valsaro.weshop.module.login;

import com.valsaro.weshop.base.BaseApiRequest;

public class GetUserInfoRequest extends BaseApiRequest<UserInfoModel> {
    /**
     * Sets only method and target; other settings stay at BaseApiRequest defaults.
     */
    public GetUserInfoRequest() {
        setApiMethod("beibei.user.get");
        setTarget(UserInfoModel.class);
    }
}
