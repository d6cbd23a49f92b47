/*
 * Builds a GET call to the following-list API whose response is parsed into FollowingList. Each
 * setter adds one URL parameter and returns the request, so calls chain, e.g. new
 * GetFollowingRequest().setPage(1).setPageSize(20).
 */
package com.valsaro.weshop.module.publish;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.module.common.FollowingList;

public class GetFollowingRequest extends BaseApiRequest<FollowingList> {

    public GetFollowingRequest() {
        setApiMethod("beibei.ctc.user.following.get");
        setRequestType(RequestType.GET);
        setTarget(FollowingList.class);
    }

    public GetFollowingRequest setPage(int page) {
        mUrlParams.put("page", page);
        return this;
    }

    public GetFollowingRequest setPageSize(int pagesize) {
        mUrlParams.put("page_size", pagesize);
        return this;
    }

    public GetFollowingRequest setUserId(int userid) {
        mUrlParams.put("user_id", userid);
        return this;
    }

    public GetFollowingRequest setAll(int all) {
        mUrlParams.put("all", all);
        return this;
    }

    /**
     * Writes the value under the URL key "pinyin".
     */
    public GetFollowingRequest setPingyin(int pingyin) {
        mUrlParams.put("pinyin", pingyin);
        return this;
    }
}
