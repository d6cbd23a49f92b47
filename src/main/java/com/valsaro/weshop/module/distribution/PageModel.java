/*
 * Paging fields shared by list responses and filled from JSON by Gson; has_more is an int, and the
 * search screen treats 0 as no further pages.
 */
package com.valsaro.weshop.module.distribution;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class PageModel extends BaseModel {
    @Expose
    @SerializedName("page_size")
    public int pageSize;

    @Expose
    public int page;

    @Expose
    public int count;

    @Expose
    @SerializedName("has_more")
    public int mHasMore;
}
