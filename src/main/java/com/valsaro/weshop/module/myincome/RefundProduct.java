/*
 * Maps one refunded product line from the server through Gson annotations and formats its unit
 * price for display.
 */
package com.valsaro.weshop.module.myincome;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.math.BigDecimal;

/**
 * 退款产品
 */
public class RefundProduct extends BaseModel{
    @Expose
    @SerializedName("id")
    public String mId;
    @Expose
    @SerializedName("img")
    public String mImg;
    @Expose
    @SerializedName("title")
    public String mTitle;
    @Expose
    @SerializedName("origin_price")
    private int mOriginPrice;
    @Expose
    @SerializedName("price")
    private int mPrice;
    @Expose
    @SerializedName("num")
    public String mNum;
    @Expose
    @SerializedName("subtotal")
    public String mSubTotal;
    @Expose
    @SerializedName("total_fee")
    public int mTotalFee;
    @Expose
    @SerializedName("oid")
    public String mOid;
    @Expose
    @SerializedName("uid")
    public String mUid;
    @Expose
    @SerializedName("iid")
    public String mIid;
    @Expose
    @SerializedName("sku_id")
    public String mSkuid;
    @Expose
    @SerializedName("sku_properties")
    public String mSkuProperties;
    @Expose
    @SerializedName("gmt_create")
    public String mGmtCreate;

    public String getShowPrice() {
        // Prefixes a yuan sign and turns fen into yuan to two places, rounding half up, so an
        // mPrice of 1250 shows as "￥12.50".
        return "￥" + new BigDecimal(mPrice).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP).toString();
    }

}
