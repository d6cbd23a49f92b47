/*
 * Gives each model a toJsonString method that goes through WeShopApplication's shared Gson
 * instance.
 */
package com.valsaro.weshop.base;

import com.valsaro.weshop.WeShopApplication;

/**
 * Base of the Gson models: only fields marked with @Expose are read and written.
 */
public class BaseModel {

    public String toJsonString() {
        return WeShopApplication.getGson().toJson(this);
    }
}
