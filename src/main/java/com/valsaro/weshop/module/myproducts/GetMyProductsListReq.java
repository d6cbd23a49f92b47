/*
 * Builds a paged query for the seller's product list, parsed into ProductListModel. Unlike the
 * delete and shelve requests, it sets no request type and puts every parameter into the URL
 * parameters. Each setter returns the same request so the calls can be chained.
 */
package com.valsaro.weshop.module.myproducts;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.module.distribution.ProductListModel;

public class GetMyProductsListReq extends BaseApiRequest<ProductListModel> {

    public GetMyProductsListReq() {
        setApiMethod("beibei.ctc.seller.product.get");
        setTarget(ProductListModel.class);

    }

    public GetMyProductsListReq setStatus(int status) {
        // Shelf status filter, passed through as an int with no checks.
        mUrlParams.put("status", status);
        return this;
    }

    /**
     * 商品type: (0-自卖，1-分销)
     */
    public GetMyProductsListReq setType(int type) {
        mUrlParams.put("type", type);
        return this;
    }

    /**
     * Page number and page size are sent as given; the shown code does not check or default them.
     */
    public GetMyProductsListReq setPage(int page) {
        mUrlParams.put("page", page);
        return this;
    }

    public GetMyProductsListReq setPageSize(int pageSize) {
        mUrlParams.put("page_size", pageSize);
        return this;
    }

}
