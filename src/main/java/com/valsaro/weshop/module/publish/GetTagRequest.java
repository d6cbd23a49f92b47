/*
 * Configures a GET request whose response is parsed into TagItem. setPage and setTag add URL
 * parameters and return the request, so both can be chained before sending.
 */
package com.valsaro.weshop.module.publish;

import com.valsaro.weshop.base.BaseApiRequest;

/**
 * 获取推荐标签
 */
public class GetTagRequest extends BaseApiRequest<TagItem> {

    public GetTagRequest() {
        setApiMethod("beibei.ctc.tag.suggestion.get");
        setRequestType(RequestType.GET);
        setTarget(TagItem.class);
    }


    public GetTagRequest setPage(int page) {
        mUrlParams.put("page", page);
        return this;
    }

    public GetTagRequest setTag(String tag) {
        mUrlParams.put("tag", tag);
        return this;
    }
}
