/*
 * Gson fills these four fields from a reply object by their @SerializedName keys. Keys missing
 * from the reply leave false or null.
 */
package com.valsaro.weshop.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The plain reply of most API methods: whether it worked, a message to show, and an optional value.
 */
public class CommonData extends BaseModel {

    @Expose
    @SerializedName("success")
    public boolean success;

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("data")
    public String data;

    /** The seller's invitation code, in the replies that publish or update a product. */
    @Expose
    @SerializedName("invitation_code")
    public String invitation_code;
}
