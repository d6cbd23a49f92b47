/*
 * Gson model for one order as the server returns it. Each field takes the JSON key named in its
 * @SerializedName, and nested arrays and objects become Product, Shipment and UserInfoItem
 * instances. ShipmentActivity reads its order_items to list products and its shipments to pick the
 * shipment to trace. The static getHtmlText helper turns a bracket-marked string into styled text
 * for display.
 */
package com.valsaro.weshop.module.order;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;
import com.valsaro.weshop.module.distribution.Product;

import java.util.List;

public class OrderDetail extends BaseModel {
    @Expose
    @SerializedName("oid")
    public String mId;
    @Expose
    @SerializedName("event_type")
    public String mEventType;
    @Expose
    @SerializedName("event_id")
    public int mEventId;
    /**
     * Kept as a boxed Long, so it stays null when the response omits gmt_create, unlike the int
     * fields, which stay 0.
     */
    @Expose
    @SerializedName("gmt_create")
    public Long mGeneratedTime;
    @Expose
    @SerializedName("gmt_payed")
    public Long mPaiedTime;
    @Expose
    @SerializedName("total_fee")
    public int mPrice;
    @Expose
    @SerializedName("shipping_fee")
    public int mShippingFee;
    @Expose
    @SerializedName("origin_fee")
    public int mOriginPrice;
    @Expose
    @SerializedName("point_fee")
    public int mPointFee;
    @Expose
    @SerializedName("invoice_name")
    public String mInvoiceName;
    @Expose
    @SerializedName("status")
    public String mStatus;
    @Expose
    @SerializedName("is_rate")
    public boolean mIsRated;
    @Expose
    @SerializedName("receiver_name")
    public String mReceiveName;
    @Expose
    @SerializedName("receiver_phone")
    public String mReceivePhone;
    @Expose
    @SerializedName("receiver_address")
    public String mReceiveAddress;
    @Expose
    @SerializedName("payment")
    public int mPayment;
    @Expose
    @SerializedName("order_items")
    public List<Product> mProducts;
    @Expose
    @SerializedName("shipments")
    public List<Shipment> mRecentShipments;
    @Expose
    @SerializedName("item_num")
    public int mProductCount;
    @Expose
    @SerializedName("refund_type")
    public String mRefundType;
    @Expose
    @SerializedName("unable_delivery")
    public int mUnableDelivery;
    @Expose
    public String order_shell_msg;
    @Expose
    @SerializedName("tid")
    public int mTradeId;
    @Expose
    @SerializedName("invoice_type")
    public int mInvoiceType;

    @Expose
    @SerializedName("fx_profit")
    public int mProfit;
    @Expose
    @SerializedName("seller_profile")
    public UserInfoItem mSellerProfile;
    @Expose
    @SerializedName("brand_info")
    public String mBrandInfo;
    @Expose
    @SerializedName("type")
    public int mType;
    @Expose
    @SerializedName("remark")
    public String mRemark;
    @Expose
    @SerializedName("tip")
    public String mTip;


    /**
     * Null or empty input gives an empty SpannableString. Otherwise the text is wrapped in
     * full-width parentheses, and every [ and ] becomes an opening or closing red font tag before
     * HTML parsing. So "pay [2] days" becomes "（pay <font color=red>2</font> days）", shown with
     * the 2 in red.
     */
    public static Spanned getHtmlText(String text) {
        if (text == null || "".equals(text)) {
            return new SpannableString("");
        }
        text = "（" + (text.replace("[", "<font color=red>").replace("]", "</font>")) + "）";
        return Html.fromHtml(text);

    }

}
