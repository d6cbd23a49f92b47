/*
 * Configures a GET request to the tag search API, parsed into TagItem. The setters add tag_type,
 * page, page_size and keyword to the URL parameters and return the request, so a search such as
 * setKeyWord(text).setPage(1).setPageSize(20) chains in one expression.
 */
package com.valsaro.weshop.module.publish;

import com.valsaro.weshop.base.BaseApiRequest;

/**
 * 搜索标签
 */
public class SearchTagRequest extends BaseApiRequest<TagItem> {

    public SearchTagRequest() {
        setApiMethod("beibei.ctc.tag.get");
        setRequestType(RequestType.GET);
        setTarget(TagItem.class);
    }

    public SearchTagRequest setType(int type) {
        mUrlParams.put("tag_type", type);
        return this;
    }

    public SearchTagRequest setPage(int page) {
        mUrlParams.put("page", page);
        return this;
    }

    public SearchTagRequest setPageSize(int pageSize) {
        mUrlParams.put("page_size", pageSize);
        return this;
    }

    public SearchTagRequest setKeyWord(String key) {
        mUrlParams.put("keyword", key);
        return this;
    }
}
