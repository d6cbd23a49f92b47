package com.valsaro.weshop.module.ads;

import android.content.Intent;
import android.net.Uri;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.valsaro.weshop.BackendTestSupport;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.cache.FileCache;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.module.home.SplashAdsActivity;
import com.valsaro.weshop.module.login.LoginActivity;
import com.valsaro.weshop.module.myincome.C2CSellerMyBalanceActivity;
import com.valsaro.weshop.module.publish.C2CProductEditActivity;
import com.valsaro.weshop.stub.WebApi;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads: fetched and shown by the carousel and the splash, the chain's version and sign-in gates,
 * and links into the app. (A tap through the chain to its screen: WebViewActivityTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends BackendTestSupport {

    @Test
    public void versionAndSignInGatesStopAnAd() {
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards, since an anonymous class can only capture effectively final locals.
        final boolean[] versionError = {false};
        Ads newer = new Ads();
        newer.target = "my_fee";
        // The test expects an ad whose ver is 99.0.0 to be turned away through onVersionError.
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

        // The same ad, now with no version, goes through while signed out and with a null
        // listener; the sign-in gate has to stop it, so no activity may start.
        WeShopApplication.getApp().setLoggedIn(false);
        newer.ver = null;
        AdsHandlerChain.getHandlerChain().handleAds(newer, null, WeShopApplication.getApp());
        assertNull(shadowOf(WeShopApplication.getApp()).getNextStartedActivity());
        Ads unknown = new Ads();
        unknown.target = "no_such_screen";
        WeShopApplication.getApp().setLoggedIn(true);
        // A target that no handler knows makes handleAds return false, even when signed in.
        assertFalse(AdsHandlerChain.getHandlerChain().handleAds(unknown, null, WeShopApplication.getApp()));
    }

    @Test
    public void aLinkIntoTheAppOpensItsTarget() {
        // Choreographer frames stay paused during setup; the only thing checked is the activity
        // that the link starts.
        ShadowChoreographer.setPaused(true);
        WeShopApplication.getApp().setLoggedIn(true);
        // The link has the shape that AppUtils.parseAdsFromUri reads: a hierarchical URI with a
        // non-empty target query parameter. Here it is my_fee, which is expected to open the
        // balance screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("weshop://open?target=my_fee"));
        link.setClass(WeShopApplication.getApp(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        assertEquals(C2CSellerMyBalanceActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Signs a seller in and fetches the ads as the splash screen does, with a fresh ads manager:
     * the singleton keeps the ads and their 600 s expiry from the last test, and would not fetch.
     */
    private void signInAndFetchAds() throws Exception {
        signIn("13800000001", "secret1");
        // The old instance is unregistered first; otherwise it would stay subscribed to the
        // EventBus after the static field is cleared and would keep receiving events.
        EventBus.getDefault().unregister(BeiBeiAdsManager.getInstance());
        // Clearing the static mInstances field makes the next getInstance() build a new manager
        // with no cached ads.
        Field instance = BeiBeiAdsManager.class.getDeclaredField("mInstances");
        instance.setAccessible(true);
        instance.set(null, null);
        BeiBeiAdsManager.getInstance().onStart();
    }

    @Test
    public void fetchedAdsAreCachedAndTheShopPageCarouselShowsThem() throws Exception {
        // Adds a banner with target my_fee and desc 新活动 to the stub backend's AccountBanners
        // before the fetch.
        WebApi.State.of(backend).accountBanners.add(WebApi.ad(
                "http://img.shop.example/ads/account_new.jpg", "my_fee", "我的收入", "新活动", null));
        signInAndFetchAds();
        // The fetch is asynchronous; when the key ads_manager_ads_type_ plus the type name appears
        // in FileCache, the banners have been stored.
        waitFor(() -> FileCache.getString(WeShopApplication.getApp(),
                "ads_manager_ads_type_AccountBanners") != null);
        assertTrue(FileCache.getString(WeShopApplication.getApp(),
                "ads_manager_ads_type_AccountBanners").contains("account_new.jpg"));

        Intent intent = new Intent(WeShopApplication.getApp(), HomeActivity.class);
        intent.putExtra("tabIndex", HomeActivity.MINE_SHOP);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Waits until the shop tab's carousel is visible before reading the list it draws from.
        waitFor(() -> home.findViewById(R.id.fl_loop_ads).getVisibility() == View.VISIBLE);
        List<Ads> shown = BeiBeiAdsManager.getInstance().loadAds(BeiBeiAdsManager.AdsType.AccountBanners);
        // Two banners are expected, with the one added above in second place, so the stub serves
        // another banner ahead of it.
        assertEquals(2, shown.size());
        assertEquals("新活动", shown.get(1).desc);

        // Signed out meanwhile (the session ran out): a tap on an ad opens the sign-in.
        WeShopApplication.getApp().setLoggedIn(false);
        // A click on the pager's first child acts as a tap on the ad it shows.
        ViewPager pager = (ViewPager) home.findViewById(R.id.shop_ads_vp_loop);
        pager.getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashAdsShowAdvanceFollowTheirTargetAndLeaveForHome() throws Exception {
        signInAndFetchAds();
        // The splash shows only ads whose pictures are cached; the fetch caches them.
        waitFor(() -> {
            List<Ads> splash = BeiBeiAdsManager.getInstance().loadAds(BeiBeiAdsManager.AdsType.Splash);
            // Exactly two splash ads are expected once their pictures are cached; a smaller count
            // means the fetch is not done yet.
            return splash != null && splash.size() == 2;
        });

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(WeShopApplication.getApp(), HomeActivity.class)).setup().get();
        // With splash ads ready, HomeActivity is expected to start SplashAdsActivity; its intent
        // is reused for both splash runs below.
        Intent splash = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashAdsActivity.class.getName(), splash.getComponent().getClassName());

        SplashAdsActivity ads = Robolectric.buildActivity(SplashAdsActivity.class, splash).setup().get();
        ViewPager pager = (ViewPager) ads.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        // Idling the main looper for one AD_CHANGE_INTERVAL turns the pager from page 0 to page 1;
        // a second interval, on the last page, finishes the splash.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAdsActivity.AD_CHANGE_INTERVAL));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAdsActivity.AD_CHANGE_INTERVAL));
        assertTrue(ads.isFinishing());

        // A second splash from the same intent starts again at page 0; 100 ms of idling lets the
        // pager lay out its first page, so that its jump view exists.
        SplashAdsActivity again = Robolectric.buildActivity(SplashAdsActivity.class, splash).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View jump = ((ViewPager) again.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.jump);
        // The jump button on the first ad follows that ad's target: C2CProductEditActivity starts
        // and the splash finishes.
        jump.performClick();
        Intent target = shadowOf(again).getNextStartedActivity();
        assertNotNull(target);
        assertEquals(C2CProductEditActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(again.isFinishing());
        // The ads' background colours are valid, so the pages keep them cached for the next start.
        assertNotNull(FileCache.getString(WeShopApplication.getApp(), "ads_manager_ads_type_Splash"));
    }
}
