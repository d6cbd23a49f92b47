/*
 * Holds one ads configuration response from JSON: ad lists per placement plus the latest
 * configuration time.
 */
package com.valsaro.weshop.module.ads;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

public class BeiBeiAds extends BaseModel {

    /**
     * Field names differ from the JSON keys; parsing depends only on each SerializedName value,
     * not the Java name.
     */
    @Expose
    @SerializedName("ads")
    public List<Ads> Loop;//广告轮播位ADS

    @Expose
    @SerializedName("latest_config_time")
    public long LastedConfigTime;//最后更新时间

    @Expose
    @SerializedName("splash_ads")
    public List<Ads> Splash;//欢迎页广告

    @Expose
    @SerializedName("account_banners")
    public List<Ads> AccountBanners;

    @Expose
    @SerializedName("withdraw_banners")
    public List<Ads> WithdrawBanners;

    @Expose
    @SerializedName("select_goods_banners")
    public List<Ads> SelectGoodsBanners;

}
