package com.valsaro.weshop.module.home;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.valsaro.weshop.BackendTestSupport;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.distribution.DistributionHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends BackendTestSupport {

    @Test
    public void opensOnMarketTab() throws Exception {
        SellerSignIn.signIn(backend, BackendTestSupport::waitFor);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(WeShopApplication.getApp(), HomeActivity.class)).setup().get();
        Fragment f = home.getSupportFragmentManager().findFragmentByTag(DistributionHomeFragment.class.getName());
        assertTrue(f != null && f.isVisible());
    }
}
