/*
 * Stands in for the app's backend server (part of the in-process backend stand-in, see Backend).
 * A gateway error reply.
 */
package com.valsaro.weshop.stub;

import com.google.gson.JsonObject;

/**
 * Thrown by an ApiMethod; the gateway answers HTTP 200 with {"err_code":code,"err_msg":message},
 * plus "data" when given (the app opens its verify dialog when an error carries data).
 */
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public final String code;
    public final JsonObject data;

    public ApiException(String code, String message) {
        this(code, message, null);
    }

    public ApiException(String code, String message, JsonObject data) {
        super(message);
        this.code = code;
        this.data = data;
    }

    /** The reply body for this error. */
    public String toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("err_code", code);
        o.addProperty("err_msg", getMessage());
        if (data != null) {
            o.add("data", data);
        }
        return o.toString();
    }
}
