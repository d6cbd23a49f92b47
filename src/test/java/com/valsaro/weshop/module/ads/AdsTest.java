package com.valsaro.weshop.module.ads;

import android.content.Intent;
import android.net.Uri;

import com.valsaro.weshop.BackendTestSupport;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.module.myincome.C2CSellerMyBalanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads: the chain's version and sign-in gates, and links into the app. (A tap through the chain to
 * its screen: WebViewActivityTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends BackendTestSupport {

    @Test
    public void versionAndSignInGatesStopAnAd() {
        final boolean[] versionError = {false};
        Ads newer = new Ads();
        newer.target = "my_fee";
        newer.ver = "99.0.0";
        AdsHandlerChain.getHandlerChain().handleAds(newer, new AdsHandlerChain.OnHandleResultListener() {
            public void onLoginNeed() {
            }

            public void onVersionError() {
                versionError[0] = true;
            }

            public void onSuccess() {
            }

            public void onUnknownTarget() {
            }
        }, WeShopApplication.getApp());
        assertTrue(versionError[0]);

        WeShopApplication.getApp().setLoggedIn(false);
        newer.ver = null;
        AdsHandlerChain.getHandlerChain().handleAds(newer, null, WeShopApplication.getApp());
        assertNull(shadowOf(WeShopApplication.getApp()).getNextStartedActivity());
        Ads unknown = new Ads();
        unknown.target = "no_such_screen";
        WeShopApplication.getApp().setLoggedIn(true);
        assertFalse(AdsHandlerChain.getHandlerChain().handleAds(unknown, null, WeShopApplication.getApp()));
    }

    @Test
    public void aLinkIntoTheAppOpensItsTarget() {
        ShadowChoreographer.setPaused(true);
        WeShopApplication.getApp().setLoggedIn(true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("weshop://open?target=my_fee"));
        link.setClass(WeShopApplication.getApp(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        assertEquals(C2CSellerMyBalanceActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
