package com.valsaro.weshop.module.setting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

/**
 * The reply of beibei.ctc.seller.bank.action: whether it worked, a message, and the bound card.
 */
public class BankUpdateModle extends BaseModel {

    @Expose
    @SerializedName("success")
    public boolean success;

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("bank_infos")
    public BankInfos mBankInfos;
}
