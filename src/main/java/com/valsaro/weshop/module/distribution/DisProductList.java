/*
 * One page of distribution products; Gson fills the list from fenxiao_products, and the rest comes
 * from PageModel.
 */
package com.valsaro.weshop.module.distribution;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DisProductList extends PageModel {
    @Expose
    @SerializedName("fenxiao_products")
    public List<DisProduct> products;
}
