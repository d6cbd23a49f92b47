/*
 * Builds the paged product-search call. The constructor fixes the API method and has responses
 * parsed into DisProductList. Each setter stores one URL parameter and returns the request, so
 * calls can be chained.
 */
package com.valsaro.weshop.module.distribution;

import com.valsaro.weshop.base.BaseApiRequest;

public class GetDistributionRequest extends BaseApiRequest<DisProductList> {

    public GetDistributionRequest() {
        setApiMethod("beibei.ctc.fenxiao.product.search");
        setTarget(DisProductList.class);
    }

    public GetDistributionRequest setCat(String cat) {
        mUrlParams.put("cat", cat);
        return this;
    }
    
    public GetDistributionRequest setUid(int uid) {
        mUrlParams.put("uid", uid);
        return this;
    }
    
    public GetDistributionRequest setKeyword(String keyword) {
        mUrlParams.put("keyword", keyword);
        return this;
    }
    
    /**
     * The search screen sends 1-based page numbers with a page size of 30.
     */
    public GetDistributionRequest setPage(int page) {
        mUrlParams.put("page", page);
        return this;
    }
    
    public GetDistributionRequest setPageSize(int pagesize) {
        mUrlParams.put("page_size", pagesize);
        return this;
    }
}
