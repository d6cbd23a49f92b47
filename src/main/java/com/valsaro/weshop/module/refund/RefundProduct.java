/*
 * Gson model of one product line in a refund, with each field bound to its JSON key through
 * @SerializedName. Prices arrive as integers, and only mPrice has a display formatter.
 */
package com.valsaro.weshop.module.refund;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.math.BigDecimal;

public class RefundProduct extends BaseModel {

    @Expose
	@SerializedName("id")
	public String mId;
	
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
	@SerializedName("title")
	public String mTitle;
	
	@Expose
	@SerializedName("img")
	public String mImg;
	
	/**
	 * Kept as a string; the list adapter shows it after an "X".
	 */
	@Expose
	@SerializedName("num")
	public String mNum;

    @Expose
    @SerializedName("price")
    private int mPrice;

    @Expose
    @SerializedName("sku_id")
    public String mSkuid;

    @Expose
    @SerializedName("sku_properties")
    public String mSkuProperties;
	
	@Expose
	@SerializedName("gmt_create")
	public String mGmtCreate;

    @Expose
    @SerializedName("origin_price")
    private int mOriginPrice;
	
	/** 总实付金额 - (Number) **/
	@Expose
	@SerializedName("total_fee")
	public int mTotalFee;
	
	/** 小计实付 - (String) **/
	@Expose
	@SerializedName("subtotal")
	public String mSubTotal;

    /**
     * Divides mPrice by 100 with half-up rounding to two decimals and adds the U+FFE5 sign in
     * front; for example, 1999 gives 19.99 and 5 gives 0.05.
     */
    public String getShowPrice() {
        return "\uffe5" + new BigDecimal(mPrice).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP).toString();
    }

}
