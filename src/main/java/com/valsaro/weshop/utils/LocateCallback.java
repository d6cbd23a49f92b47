/*
 * Reports a locate result: matched province, city and district, or a failure reason.
 */
package com.valsaro.weshop.utils;

import com.valsaro.weshop.module.address.RegionModel;

public interface LocateCallback {
    void onLocateSuccess(RegionModel province, RegionModel city, RegionModel district);

    void onLocateFail(String reason);
}
