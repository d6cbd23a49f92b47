/*
 * One category tab, holding a category value and a description, both exposed to Gson.
 */
package com.valsaro.weshop.module.distribution;

import com.google.gson.annotations.Expose;
import com.valsaro.weshop.base.BaseModel;

public class CatTab extends BaseModel {

    @Expose
    public String cat;

    @Expose
    public String desc;
}
