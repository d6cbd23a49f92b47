/*
 * Gson model carrying the list of history strings read from the JSON field "history".
 */
package com.valsaro.weshop.module.distribution;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

public class SearchHistory extends BaseModel{

    @Expose
    @SerializedName("history")
    public List<String> mHistory;
}
