/*
 * Holds one order as the server sends it, mapped field by field through Gson's @Expose and
 * @SerializedName, and adds a few display helpers. getTradeStatusStringResourceId turns the status
 * code kept in mStatus into a string resource. getHtmlText builds a line of text with a red
 * highlighted note. getFee turns the integer total in fen into a yuan string.
 * SellerTradeFeeAdapter reads mTitle, mStatus, mCreateTime and mGmtDone from here and calls getFee
 * and getTradeStatusStringResourceId for each row it shows.
 */
package com.valsaro.weshop.module.myincome;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseModel;
import com.valsaro.weshop.module.distribution.Product;
import com.valsaro.weshop.module.order.UserInfoItem;

import java.math.BigDecimal;
import java.util.List;

public class Order extends BaseModel{
    /** 等待付款*/
    public static final String STATUS_WAIT_FOR_PAY = "WAIT_FOR_PAY";
    /** 交易关闭 */
    public static final String STATUS_CLOSED = "CLOSE";
    /** 交易成功 */
    public static final String STATUS_DONE = "DONE";
    /** 删除*/
    public static final String STATUS_DELETED = "DELETE";
    /** 已发货*/
    public static final String STATUS_WAIT_FOR_RECEIVING = "WAIT_FOR_RECEIVING";
    /**未评价*/
    public static final String STATUS_UNCOMMENT = "UNCOMMENT";
    public static final String STATUS_WAIT_FOR_SHIPPING = "WAIT_FOR_SHIPPING";


    public static final String SHIPMENT_ID_C2C_DELIVER_DIRECTLY = "0";
    /**
     * Uses TextUtils.equals, so a null status does not throw; it matches no constant and, like any
     * unknown code, falls through to the "in process" resource.
     */
    public static int getTradeStatusStringResourceId(final String status) {
        if (TextUtils.equals(status, STATUS_WAIT_FOR_PAY)) {
            return R.string.trade_order_status_wait_for_pay;
        } else if(TextUtils.equals(status, STATUS_DELETED)){
            return R.string.trade_order_status_deleted;
        } else if (TextUtils.equals(status, STATUS_CLOSED)) {
            return R.string.trade_order_status_closed;
        } else if (TextUtils.equals(status, STATUS_DONE)) {
            return R.string.trade_order_status_done;
        } else if (TextUtils.equals(status, STATUS_WAIT_FOR_SHIPPING)) {
            return R.string.trade_order_status_wait_for_shipping;
        } else if (TextUtils.equals(status, STATUS_WAIT_FOR_RECEIVING)) {
            return R.string.trade_order_status_wait_for_receiving;
        } else if (TextUtils.equals(status, STATUS_UNCOMMENT)) {
            return R.string.trade_order_status_uncomment;
        } else {
            return R.string.trade_order_status_in_process;
        }
    }


    /**
     * 分销订单
     */
    public static final String TYPE_FX = "fx";
    /**
     * 自用订单
     */
    public static final String TYPE_ZY = "zy";

    /**
     * With a non-empty highLight, the note is put inside full-width brackets after the text, and
     * each "[" and "]" becomes a red font tag before the whole string is parsed as HTML. For
     * example, text "A" and highLight "x[1]" give "A（x<font color=red>1</font>）", where only "1"
     * shows red. A null or empty highLight returns the text unparsed.
     */
    public static Spanned getHtmlText(String text, String highLight) {
        if (highLight != null && !"".equals(highLight)) {
            return Html.fromHtml(text + "（" + highLight.replace("[", "<font color=red>").replace("]", "</font>") + "）");
        } else {
            return new SpannableString(text);
        }

    }
    public String getFee(){
        // Divides the fen total by 100 to two places, rounding half up, so 1999 gives "19.99" and
        // 5 gives "0.05".
        return new   BigDecimal(mTotalPrice).divide(new BigDecimal(100),2,BigDecimal.ROUND_HALF_UP).toString();
    }
    @Expose
    @SerializedName("oid")
    public String mId;

    @Expose
    @SerializedName("uid")
    public String mUid;

    @Expose
    @SerializedName("title")
    public String mTitle;

    @Expose
    @SerializedName("type")
    public String mType;

    /**
     * Expected to hold one of the STATUS_ codes above; the adapter either shows it raw or passes
     * it to getTradeStatusStringResourceId.
     */
    @Expose
    @SerializedName("status")
    public String mStatus;
    @Expose
    @SerializedName("shipment_id")
    public String mShipmentId;
    @Expose
    @SerializedName("tip")
    public String mTip;
    @Expose
    @SerializedName("items")
    public List<Product> mItems;
    @Expose
    @SerializedName("origin_fee")
    public int mOriginPrice;
    @Expose
    @SerializedName("shipping_fee")
    public int mShippingFee;
    @Expose
    @SerializedName("point_fee")
    public int mPointFee;
    @Expose
    @SerializedName("remark")
    public String mRemark;
    /**
     * 卖家发放的拿货佣金
     */
    @Expose
    @SerializedName("fx_profit")
    public int mProfit;// 分

    @Expose
    @SerializedName("unable_delivery")
    public int mUnableDelivery = 0;
    /**
     * 商品总售价
     */
    @Expose
    @SerializedName("total_fee")
    public int mTotalPrice;//分
    /**
     * 订单支付金额
     */
    @Expose
    @SerializedName("payment")
    public int mPayment;//分
    /**
     * 创建时间
     */
    @Expose
    @SerializedName("gmt_create")
    public long mCreateTime;
    /**
     * 支付时间
     */
    @Expose
    @SerializedName("gmt_payed")
    public long mPaidTime;
    /**
     * Read by the adapter as seconds and multiplied by 1000L; a value of 0 or less makes it show
     * mCreateTime instead.
     */
    @Expose
    @SerializedName("gmt_done")
    public int mGmtDone;
    @Expose
    @SerializedName("seller_profile")
    public UserInfoItem mSellerProfile;

    @Expose
    @SerializedName("avatar")
    public String mAvatar;

    @Expose
    @SerializedName("nick")
    public String mNick;

    /**
     * 是否显示后壳按钮
     */
    @Expose
    @SerializedName("show_back_shell_btn")
    public boolean mShowBackShell;

    /**
     * 事件类型
     */
    @Expose
    @SerializedName("event_type")
    public String mEventType;
}
