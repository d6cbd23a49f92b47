/*
 * Response model for adding a product, with Gson filling mPId from "product_id" on top of
 * CommonData.
 */
package com.valsaro.weshop.module.publish;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.CommonData;

public class AddProductToShare extends CommonData {
    @Expose
    @SerializedName("product_id")
    public int mPId;
}
