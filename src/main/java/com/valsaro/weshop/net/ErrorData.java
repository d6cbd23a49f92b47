/*
 * Gson model of the "data" object in an error response. VerifyDialog reads it for the message and
 * captcha URL, and VerifyRequest for type and exception_type.
 */
package com.valsaro.weshop.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class ErrorData extends BaseModel {
    @Expose
    @SerializedName("message")
    public String message; // string 验证页的文字
    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("exception_type")
    public String exceptionType;
    @Expose
    @SerializedName("img_url")
    public String imgUrl;// url 验证图片url
}
