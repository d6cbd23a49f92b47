package com.valsaro.weshop.module.login;

import com.valsaro.weshop.base.BaseApiRequest;

public class GetBadgeRequest extends BaseApiRequest<Badge> {
    /**
     * Sets only method and target; other settings stay at BaseApiRequest defaults.
     */
    public GetBadgeRequest() {
        setApiMethod("beibei.push.badge.get");
        setTarget(Badge.class);
    }
}
