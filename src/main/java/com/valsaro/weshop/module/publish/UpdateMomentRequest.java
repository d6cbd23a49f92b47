/*
 * Builds a POST call to the product update API method, with the response parsed into CommonData.
 * Each setter puts one entity field and returns this, so calls can be chained.
 */
package com.valsaro.weshop.module.publish;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.CommonData;

public class UpdateMomentRequest extends BaseApiRequest<CommonData> {

    public UpdateMomentRequest() {
        setApiMethod("beibei.ctc.seller.product.update");
        setRequestType(RequestType.POST);
        setTarget(CommonData.class);
    }

    public UpdateMomentRequest setContent(String content) {
        mEntityParams.put("content", content);
        return this;
    }

    public UpdateMomentRequest setImgs(String img) {
        mEntityParams.put("imgs", img);
        return this;
    }

    public UpdateMomentRequest setSkus(String skus) {
        mEntityParams.put("skus", skus);
        return this;
    }

    /**
     * The moment id is sent under the product_id key.
     */
    public UpdateMomentRequest setMomentId(String momentId) {
        mEntityParams.put("product_id", momentId);
        return this;
    }

}
