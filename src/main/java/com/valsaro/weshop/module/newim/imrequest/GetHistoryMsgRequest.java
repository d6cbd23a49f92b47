/*
 * Builds the paged chat-history API call for one contact; callers chain setters on a new instance
 * and the reply parses into the history response model.
 */
package com.valsaro.weshop.module.newim.imrequest;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.module.newim.immodel.IMHistoryMsgResponse;

public class GetHistoryMsgRequest extends BaseApiRequest<IMHistoryMsgResponse> {

    public GetHistoryMsgRequest() {
        setApiMethod("beibei.im.history.message.get");
        // Defaults to 20 per page; a later setPageSize call overwrites it.
        setPageSize(20);
        setTarget(IMHistoryMsgResponse.class);
        setSupportCache(false);
    }

    public GetHistoryMsgRequest setPageSize(int pageSize) {
        mUrlParams.put("page_size", pageSize);
        return this;
    }

    /**
     * Both overloads write begin_time, so whichever call runs last wins.
     */
    public GetHistoryMsgRequest setEdgeTime(long edgeTime) {
        mUrlParams.put("begin_time", String.valueOf(edgeTime));
        return this;
    }

    public GetHistoryMsgRequest setEdgeTime(String edgeTime) {
        mUrlParams.put("begin_time", edgeTime);
        return this;
    }

    public GetHistoryMsgRequest setOtherId(String otherId) {
        mUrlParams.put("contacts", otherId);
        return this;
    }

}
