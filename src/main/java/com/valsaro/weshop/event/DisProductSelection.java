/*
 * Pairs a distribution product with whether it is selected. Both values come from the constructor
 * but stay public and mutable.
 */
package com.valsaro.weshop.event;

import com.valsaro.weshop.module.distribution.DisProduct;

public class DisProductSelection {
    public DisProduct product;

    public boolean selected;

    public DisProductSelection(DisProduct product, boolean selected) {
        this.product = product;
        this.selected = selected;
    }
}
