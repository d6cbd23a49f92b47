/*
 * Object exposed to page JavaScript under the name weshoppay by QuickpayWebViewActivity; its
 * submit method takes no arguments.
 */
package com.valsaro.weshop.module.setting;

import android.webkit.JavascriptInterface;

/**
 * 连连支付界面用到的js接口
 *
 */
class JsJavaInterface {

    final QuickpayWebViewActivity activity;

    JsJavaInterface(QuickpayWebViewActivity activityIn) {
        activity = activityIn;
    }

    @JavascriptInterface
    public void submit() {
    }

}
