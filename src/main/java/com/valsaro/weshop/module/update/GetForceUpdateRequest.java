/*
 * Describes an uncached GET request to a fixed update-check endpoint, whose response Gson parses
 * into an UpdateInfos wrapper.
 */
package com.valsaro.weshop.module.update;

import com.valsaro.weshop.base.BaseApiRequest;

public class GetForceUpdateRequest extends BaseApiRequest<UpdateInfos> {

    public GetForceUpdateRequest() {
        setApiType(1);
        setSupportCache(false);
        setRequestType(RequestType.GET);
        setTarget(UpdateInfos.class);
    }

    @Override
    protected String getRestUrl() {
        return "https://sapi.update-service.example/ctc/resource/check_update.html";
    }
}
