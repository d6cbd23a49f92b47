/*
 * Carries an ad type and whether it is enabled, as two public mutable fields.
 */
package com.valsaro.weshop.event;

import com.valsaro.weshop.module.ads.BeiBeiAdsManager;

public class AdsConfig {
    public BeiBeiAdsManager.AdsType adsType;
    public boolean enabled;
}
