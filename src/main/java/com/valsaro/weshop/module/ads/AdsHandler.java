/*
 * Tests an ad target with match and acts on it with handle.
 */
package com.valsaro.weshop.module.ads;

import android.content.Context;

public abstract class AdsHandler {
    public abstract boolean match(String target);

    public abstract void handle(Ads ads, Context context);

}
