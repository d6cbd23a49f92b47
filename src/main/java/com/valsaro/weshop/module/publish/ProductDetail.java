package com.valsaro.weshop.module.publish;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;
import com.valsaro.weshop.module.common.ImgsItem;
import com.valsaro.weshop.views.CtcSKU;

import java.util.ArrayList;

/**
 * Reply of the item detail request: the product (own, or taken from the distribution market) and,
 * for a distributed one, its distribution ids and the seller's profit setting.
 */
public class ProductDetail extends BaseModel {

    @Expose
    @SerializedName("success")
    public boolean mSuccess;

    @Expose
    @SerializedName("message")
    public String mMessage;

    @Expose
    @SerializedName("fx_pid")
    public String fId;

    @Expose
    @SerializedName("fx_sid")
    public String sId;

    @Expose
    @SerializedName("brand")
    public String brand;

    @Expose
    @SerializedName("retail_profit")
    public int retailProfit;

    @Expose
    @SerializedName("retail_profit_ratio")
    public String retailProfitRatio;

    /** 1 = profit in percent, 2 = profit as an amount (as DistributionAddActivity reads it). */
    @Expose
    @SerializedName("profit_operator")
    public int profitType;

    @Expose
    @SerializedName("profit")
    public double profit;

    @Expose
    @SerializedName("product")
    public Product mProduct;

    public static class Product extends BaseModel {

        @Expose
        @SerializedName("product_id")
        public String mId;

        @Expose
        @SerializedName("title")
        public String mTitle;

        @Expose
        @SerializedName("img")
        public String mImg;

        @Expose
        @SerializedName("imgs")
        public ArrayList<ImgsItem> mImgs;

        @Expose
        @SerializedName("skus")
        public ArrayList<CtcSKU> mSkus;

        @Expose
        @SerializedName("cost_price")
        public double costPrice;

        @Expose
        @SerializedName("suggest_price_max")
        public double suggestPriceMax;

        @Expose
        @SerializedName("suggest_price_min")
        public double suggestPriceMin;

        @Expose
        @SerializedName("show_price")
        public String mShowPrice;
    }
}
