/*
 * Carries the version-check block nested under the config's app_error key: the latest and minimum
 * version strings, a title and message to show, and a download URL, each read by Gson from its
 * JSON key.
 */
package com.valsaro.weshop.module.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class AppError extends BaseModel{

    @Expose
    @SerializedName("lastest_version")
    public String mLastestVersion;
    @Expose
    @SerializedName("message")
    public String mMessage;
    @Expose
    @SerializedName("min_version")
    public String mMinVersison;
    @Expose
    @SerializedName("download_url")
    public String mUrl;
    @Expose
    @SerializedName("title")
    public String mTitle;
}
