/*
 * Exception carrying the error fields of a JSON response body. Api.parseResponse builds one for
 * every response and throws it when the status is 300 or more or err_code is non-empty.
 */
package com.valsaro.weshop.net;

import com.valsaro.weshop.WeShopApplication;

import org.json.JSONObject;

public class ApiError extends Exception {

    public static final boolean FAILED = false;

    public ErrorData data;
    public String errMsg;
    public String errorMessage;
    public String errCode;
    public boolean success;

    public static final String CUSTOM_ERROR = "1000";
    public static final String BLOCK_ERROR = "0517";
    public static final String USER_ERROR = "100";
    public static final String SESSION_ERROR = "2";
    public static final String MALL_INEXISTENCE_ERROR="404";


    /**
     * Missing keys fall back to "" and success to true. Content that is null or not JSON leaves
     * every field unset, so the strings stay null and success stays false.
     */
    public ApiError(String content) {
        try {

            JSONObject obj = new JSONObject(content);

            errCode = obj.optString("err_code", "");
            errMsg = obj.optString("err_msg", "");
            errorMessage = obj.optString("message", "");
            success = obj.optBoolean("success", true);

            if (obj.has("data")) {
                data = WeShopApplication.getGson()
                        .fromJson(obj.getString("data"), ErrorData.class);
            }
        } catch (Exception e) {
            // not parseable; fields stay unset
        }
    }


}
