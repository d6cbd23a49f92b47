/*
 * Gson model of the category reply: a success flag, the message shown when that flag is false, and
 * the entries read from ctc_category_datas.
 */
package com.valsaro.weshop.module.publish;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

public class C2CClassifyResult extends BaseModel{

    @Expose
    @SerializedName("success")
    public boolean mSuccess;
    
    @Expose
    @SerializedName("message")
    public String mMessage;
    
    @Expose
    @SerializedName("ctc_category_datas")
    public List<C2CClassify> mData;
}
