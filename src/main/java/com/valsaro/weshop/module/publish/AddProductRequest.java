/*
 * Builds a POST request to the API method "beibei.ctc.moment.add", whose response is parsed into
 * AddProductToShare. Each setter stores one entity parameter under its wire key and returns this,
 * so calls can be chained before the request is queued.
 */
package com.valsaro.weshop.module.publish;

import android.text.TextUtils;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;

public class AddProductRequest extends BaseApiRequest<AddProductToShare> {
	public AddProductRequest() {
		setRequestType(RequestType.POST);
		setApiMethod("beibei.ctc.moment.add");
		setTarget(AddProductToShare.class);
	}

	public AddProductRequest setContent(String content) {
		mEntityParams.put("content", content);
		return this;
	}

	public AddProductRequest setType(int type) {
		mEntityParams.put("type", type);
		return this;
	}

	public AddProductRequest setImgs(String imgs) {
		mEntityParams.put("imgs", imgs);
		return this;
	}

	public AddProductRequest setSkus(String skus) {
		mEntityParams.put("skus", skus);
		return this;
	}

	public AddProductRequest setLon(String lon) {
		mEntityParams.put("lon", lon);
		return this;
	}

	public AddProductRequest setLat(String lat) {
		mEntityParams.put("lat", lat);
		return this;
	}

	/**
	 * An empty or null cid adds nothing, and any parse failure is swallowed, so a bad value also
	 * leaves "cid" out. For example, "12" is sent as the long 12, while "abc" throws
	 * NumberFormatException and no "cid" is sent.
	 */
	public AddProductRequest setCid(String cid) {
		try {
			if (!TextUtils.isEmpty(cid)) {
				long lcid = Long.parseLong(cid);
				mEntityParams.put("cid", lcid);
			}
		} catch (Exception c2c) {
		}
		return this;
	}

	public AddProductRequest setShowLocation(int isShowLocation) {
		mEntityParams.put("show_location", isShowLocation);
		return this;
	}

	public AddProductRequest setDisplayRegion(String lon_lat) {
		mEntityParams.put("display_region", lon_lat);
		return this;
	}

	/**
	 * A null or empty value is left out rather than sent as an empty "related_ids".
	 */
	public AddProductRequest setRelatedIds(String relatedIds) {
		if (!TextUtils.isEmpty(relatedIds)) {
			mEntityParams.put("related_ids", relatedIds);
		}
		return this;
	}
}
