/*
 * Plain name and integer price pair, set through the constructor and read through public fields.
 */
package com.valsaro.weshop.module.distribution;

import com.valsaro.weshop.base.BaseModel;

public class DisStock extends BaseModel {
    public DisStock(String name, int price) {
        this.name = name;
        this.price = price;
    }

    public String name;

    public int price;
}
