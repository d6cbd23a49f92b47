package com.valsaro.weshop.module.setting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

/**
 * The reply of beibei.ctc.user.realname.auth: on success, the quick-pay page that checks the card.
 */
public class BankNumberResult extends BaseModel {

    @Expose
    @SerializedName("success")
    public boolean isSuccess;

    @Expose
    @SerializedName("pay_url")
    public String mPayUrl;

    @Expose
    @SerializedName("message")
    public String mMessage;
}
