/*
 * Sets up a GET call to the "beibei.im.contacts.get" API method, whose response is parsed into a
 * C2CContactList.
 */
package com.valsaro.weshop.module.im;

import android.text.TextUtils;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;

public class C2CGetComtactInfoRequest extends BaseApiRequest<C2CContactList> {

	public C2CGetComtactInfoRequest() {
		setApiMethod("beibei.im.contacts.get");
		setRequestType(RequestType.GET);
		setTarget(C2CContactList.class);
	}

	/**
	 * Joins the non-empty uids with "_" and skips the empty ones, so {"7", "", "9"} becomes "7_9".
	 * The array must not be null, and if every entry is empty the contacts parameter is an empty
	 * string.
	 */
	public C2CGetComtactInfoRequest setUid(String[] uids) {
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < uids.length; i++) {
			if (!TextUtils.isEmpty(uids[i])) {
				if (TextUtils.isEmpty(builder)) {
					builder.append(uids[i]);
				} else {
					builder.append("_").append(uids[i]);
				}
			}
		}
		mUrlParams.put("contacts", builder.toString());
		return this;
	}

}
