/*
 * Stands in for the app's backend server (part of the in-process backend stand-in, see Backend).
 * One API method of the gateway http://api.shop.example/croute.html?method=<name>.
 */
package com.valsaro.weshop.stub;

import java.util.Map;

/**
 * Does the work of one gateway method over the Backend's state and returns the reply JSON text.
 * params holds the query parameters and, for POST/PUT, the form-encoded body parameters (the body
 * wins on a clash), all decoded. Throw ApiException to reply {"err_code":..,"err_msg":..}.
 */
public interface ApiMethod {
    String handle(Backend backend, Map<String, String> params) throws ApiException;
}
