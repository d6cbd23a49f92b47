/*
 * Wraps one ProductModle in a public field that the constructor sets and callers can reassign.
 */
package com.valsaro.weshop.event;

import com.valsaro.weshop.module.myproducts.ProductModle;

public class ProductHolder {
    public ProductModle product;

    public ProductHolder(ProductModle product) {
        this.product = product;
    }
}
