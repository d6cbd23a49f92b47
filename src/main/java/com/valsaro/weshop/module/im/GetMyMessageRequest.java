/*
 * Builds a GET request for the notice list whose response is parsed into C2CMyNoticeList. The
 * setters add page and page_size URL parameters and return this, so calls can be chained.
 */
package com.valsaro.weshop.module.im;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;

public class GetMyMessageRequest extends BaseApiRequest<C2CMyNoticeList> {
	public GetMyMessageRequest() {
		setApiMethod("beibei.ctc.notice.get");
		setRequestType(RequestType.GET);
		setTarget(C2CMyNoticeList.class);
	}

	public GetMyMessageRequest setPage(int page) {
		this.mUrlParams.put("page", page);
		return this;
	}

	public GetMyMessageRequest setPageSize(int page_size) {
		this.mUrlParams.put("page_size", page_size);
		return this;
	}
}
