/*
 * Holds the shop profile returned by the profile get API, mapped by Gson from the JSON keys named
 * in each SerializedName. Expose marks every field for Gson when exposure filtering is used. Bank
 * binding and card verification are ints, all other fields strings.
 */
package com.valsaro.weshop.module.shopmanager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class ShopProfileModle extends BaseModel {

    @SerializedName("shop_id")
    @Expose
    public String mShipId;

    @SerializedName("full_name")
    @Expose
    public String mFullName;

    @SerializedName("shop_name")
    @Expose
    public String mShopName;

    @SerializedName("shop_description")
    @Expose
    public String mShopDesc;

    @SerializedName("avatar")
    @Expose
    public String mAvatar;

    @SerializedName("banner")
    @Expose
    public String mBanner;

    @SerializedName("pay_bank")
    @Expose
    public String mPayBank;

    @SerializedName("card_number")
    @Expose
    public String mCardNumber;

    @SerializedName("pay_id")
    @Expose
    public String mPayId;

    @SerializedName("is_bind_bank")
    @Expose
    public int mIsBindBank;

    @SerializedName("is_verify_card")
    @Expose
    public int mIsVerifyCard;

}
