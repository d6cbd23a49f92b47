/*
 * Builds an uncached GET request to the notice-count API, parsed into NoticeCount; setUid adds the
 * user id as a URL parameter and returns the request for chaining.
 */
package com.valsaro.weshop.module.myshop;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.model.NoticeCount;

public class GetShopNoticeNumRequset extends BaseApiRequest<NoticeCount> {

	public GetShopNoticeNumRequset() {
		setApiMethod("beibei.ctc.notice.num.get");
		setRequestType(RequestType.GET);
		setSupportCache(false);
		setTarget(NoticeCount.class);
	}

	public GetShopNoticeNumRequset setUid(int uid){
		mUrlParams.put("user_id", uid);
		return this;
	}

}
