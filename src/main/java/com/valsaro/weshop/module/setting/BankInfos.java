package com.valsaro.weshop.module.setting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

/**
 * The seller's bound bank card and verified name. mCardNumber is the ID number, encrypted.
 */
public class BankInfos extends BaseModel {

    @Expose
    @SerializedName("pay_id")
    public String mPayId;

    @Expose
    @SerializedName("full_name")
    public String mFullName;

    @Expose
    @SerializedName("pay_bank")
    public String mPayBank;

    @Expose
    @SerializedName("pay_address")
    public String mPayAddress;

    @Expose
    @SerializedName("pay_branch")
    public String mPayBranck;

    @Expose
    @SerializedName("card_number")
    public String mCardNumber;
}
