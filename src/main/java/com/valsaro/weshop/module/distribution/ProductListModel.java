/*
 * List response that adds the JSON products array to PageModel's paging fields.
 */
package com.valsaro.weshop.module.distribution;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.module.myproducts.ProductModle;

import java.util.List;

/**
 * 商品列表
 * 
 */
public class ProductListModel extends PageModel{
    @Expose
    @SerializedName("products")
    public List<ProductModle> products;
    
}
