/*
 * Gson-mapped record of one stored chat message: sender and receiver ids, message time, message id
 * and the message body as an XML string, all kept as strings.
 */
package com.valsaro.weshop.module.newim.immodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.weshop.base.BaseModel;

public class IMHistoryMsg extends BaseModel {

    @Expose
    @SerializedName("from_uid")
    public String fromUid;

    @Expose
    @SerializedName("to_uid")
    public String toUid;

    @Expose
    @SerializedName("msg_time")
    public String msgTime;

    @Expose
    @SerializedName("msg_id")
    public String msgId;

    @Expose
    @SerializedName("xml")
    public String xml;

}
