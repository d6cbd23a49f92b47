/*
 * Holds the badge counts returned by the badge request. These cover orders waiting for pay, ship,
 * rate, receive and back-shell, plus counts of system messages, coupons, IM messages, notices,
 * cart items and a combined ship-and-receive figure. A key missing from the JSON leaves its int at
 * 0.
 */
package com.valsaro.weshop.module.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class Badge extends BaseModel {

    @Expose
    @SerializedName("wait_for_pay")
    public int mWaitForPay;
    @Expose
    @SerializedName("wait_for_ship")
    public int mWaitForShip;
    @Expose
    @SerializedName("wait_for_rate")
    public int mWaitForRate;
    @Expose
    @SerializedName("wait_for_receive")
    public int mWaitForReceive;
    @Expose
    @SerializedName("wait_for_back_shell")
    public int mWaitForBackShell;
    @Expose
    @SerializedName("message_cnt")
    public int mSystemMessageCount;
    @Expose
    @SerializedName("coupon_cnt")
    public int mCouponCount;
    @Expose
    @SerializedName("im_message_cnt")
    public int mImMessageCount;
    @Expose
    @SerializedName("notice_cnt")
    public int mNoticeCount;
    @Expose
    @SerializedName("cart")
    public int mCartNumber;
    @Expose
    @SerializedName("wait_for_ship_and_receive")
    public int mWaitShipAndReceive;
}
