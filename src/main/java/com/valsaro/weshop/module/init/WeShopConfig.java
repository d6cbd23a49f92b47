/*
 * Holds app-wide configuration that Gson decodes from a JSON object. It carries a time value, a
 * forced-update code, a nested AppError block, a list of category tabs, a log URL and HTTP DNS
 * settings. Each field is filled from the JSON key named in its annotation.
 */
package com.valsaro.weshop.module.init;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;
import com.valsaro.weshop.module.distribution.CatTab;
import com.valsaro.weshop.module.login.AppError;

import java.util.List;

public class WeShopConfig extends BaseModel {

    @Expose
    @SerializedName("time")
    public long mTime;

    @Expose
    @SerializedName("forced_update_code")
    public int mFrocedUpdateCode;

    @Expose
    @SerializedName("app_error")
    public AppError mAppError;

    @Expose
    @SerializedName("fenxiao_categorys")
    public List<CatTab> mFenxiaoTabs;

    @Expose
    @SerializedName("log_url")
    public String mUserTrackUrl;

    @Expose
    @SerializedName("http_dns_type")
    public int mHttpDnsType;

    @Expose
    @SerializedName("http_dns_ip")
    public String mHttpDnsIp;

}
