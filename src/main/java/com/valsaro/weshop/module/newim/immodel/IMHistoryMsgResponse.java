/*
 * Gson wrapper for the history call's reply, mapping the "im_message_lists" JSON array onto a list
 * of history message records.
 */
package com.valsaro.weshop.module.newim.immodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

import java.util.List;

public class IMHistoryMsgResponse extends BaseModel {

    @Expose
    @SerializedName("im_message_lists")
    public List<IMHistoryMsg> historyMsgList;

}
