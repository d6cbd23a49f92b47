/*
 * Drives SplashActivity under Robolectric as if the launcher opened it, against the test backend
 * from BackendTestSupport. Each test sets the backend's fields (clockOffsetSeconds, status,
 * config) before calling launch, so the splash sees those values on its first requests. launch
 * builds the activity from a MAIN/LAUNCHER intent. shown reads whichever fragment currently sits
 * in R.id.container, and the tests wait on its type to follow the flow from splash to server
 * check, guide and login choice. When the splash hands off to another screen, the tests check the
 * next started activity instead. The last test checks the manifest rather than a screen.
 */
package com.valsaro.weshop.module.guide;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valsaro.weshop.BackendTestSupport;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.module.login.LoginActivity;
import com.valsaro.weshop.module.update.ForceUpdateDialogActivity;
import com.valsaro.weshop.utils.AppConfig;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.utils.ServerTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, as the launcher opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends BackendTestSupport {

    /**
     * Uses the same action and category the launcher sends. setup then takes the activity through
     * create, start and resume, so the splash has begun its startup work before any assertion
     * runs.
     */
    private SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(
                SplashActivity.class, launcher).setup();
        return controller.get();
    }

    /**
     * The splash shows each of its screens as a fragment in R.id.container. This returns null
     * while none is attached, so the instanceof checks below are simply false until one appears.
     */
    private static Fragment shown(SplashActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void firstRunFetchesConfigThenGuideThenLoginChoice() throws Exception {
        // Puts the server clock one hour ahead of the device. The ServerTime check below can then
        // tell a stored server offset from the local clock: secondsSince(0) must come to local
        // seconds plus 3600, within a 60-second margin.
        backend.clockOffsetSeconds = 3600;
        final SplashActivity activity = launch();
        assertTrue(shown(activity) instanceof SplashFragment);
        // The splash fills the whole display: no action bar, no status bar.
        assertNull(activity.getActionBar());
        assertTrue((activity.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // The guide only appears once the config response has been handled. The asserts after it
        // check what that response left behind: tabs matching the backend's category array, a
        // non-empty cached config and the server offset.
        waitFor(() -> shown(activity) instanceof UserGuideFragment);
        assertEquals(backend.config.getAsJsonArray("fenxiao_categorys").size(),
                AppConfig.getInstance().getFenxiaoTabs().size());
        assertTrue(PreferenceUtils.getString(activity, "beibei_pref_config").length() > 0);
        assertTrue(Math.abs(ServerTime.secondsSince(0L) - System.currentTimeMillis() / 1000 - 3600) < 60);

        UserGuideFragment guide = (UserGuideFragment) shown(activity);
        // Jumps to the third page without animation. The 100 ms idle lets the pager attach and lay
        // out its page views before they are searched.
        guide.mViewPager.setCurrentItem(2, false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View skip = null;
        // Searches every attached page and takes the skip view only where it is visible, so a
        // hidden copy on a neighbouring page is never clicked.
        for (int i = 0; i < guide.mViewPager.getChildCount() && skip == null; i++) {
            View page = guide.mViewPager.getChildAt(i).findViewById(R.id.user_guide_skip);
            if (page != null && page.getVisibility() == View.VISIBLE) {
                skip = page;
            }
        }
        assertNotNull(skip);
        skip.performClick();
        waitFor(() -> shown(activity) instanceof GuideLoginFragment);

        // Each button on the login choice starts LoginActivity with extra_login_type: 0 for
        // btn_sign_in and 1 for btn_sign_on. getNextStartedActivity consumes each intent, so the
        // second check sees only the second click.
        shown(activity).getView().findViewById(R.id.btn_sign_in).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(0, signIn.getIntExtra("extra_login_type", -1));
        shown(activity).getView().findViewById(R.id.btn_sign_on).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("extra_login_type", -1));
    }

    @Test
    public void serverDownShowsCheckScreenUntilStatusIsBack() throws Exception {
        // With status 0 the backend reports the server as down. Setting it to 1 before pressing
        // refresh is what lets the retry move on to the guide.
        backend.status = 0;
        final SplashActivity activity = launch();
        waitFor(() -> shown(activity) instanceof CheckServerFragment);

        backend.status = 1;
        shown(activity).getView().findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> shown(activity) instanceof UserGuideFragment);
    }

    @Test
    public void returningUserGoesHome() throws Exception {
        WeShopApplication app = WeShopApplication.getApp();
        // Stores the installed version code under version_code and sets the logged-in flag. This
        // test relies on that pair to take the splash past the guide and straight to HomeActivity.
        PreferenceUtils.setInt(app, "version_code", AppUtils.getVersionCode(app));
        app.setLoggedIn(true);
        final SplashActivity activity = launch();

        // peek leaves the intent queued, so the assertion below can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // and so does one who retries after the server-down screen
        backend.status = 0;
        // A second launch within the same test, with the backend now down. A logged-in user who
        // refreshes after the server check must also reach HomeActivity.
        final SplashActivity again = launch();
        waitFor(() -> shown(again) instanceof CheckServerFragment);
        backend.status = 1;
        shown(again).getView().findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appErrorNamingThisVersionOpensForcedUpdate() throws Exception {
        String version = AppUtils.getVersionName(WeShopApplication.getApp());
        // Names the running version as both the latest and the minimum version in app_error. The
        // splash must then start ForceUpdateDialogActivity, with the download address from the
        // config passed in its url extra.
        backend.config.getAsJsonObject("app_error").addProperty("lastest_version", version);
        backend.config.getAsJsonObject("app_error").addProperty("min_version", version);
        final SplashActivity activity = launch();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForceUpdateDialogActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("http://dl.app.example/app_latest.apk", update.getStringExtra("url"));
    }

    @Test
    public void manifestNamesOnlyBuiltActivities() throws Exception {
        android.content.pm.PackageInfo info = WeShopApplication.getApp().getPackageManager()
                .getPackageInfo(WeShopApplication.getApp().getPackageName(),
                        android.content.pm.PackageManager.GET_ACTIVITIES);
        // For an alias, targetActivity names the real class; otherwise name does. Class.forName
        // throws for any manifest entry whose class is not in the build, and that fails the test.
        for (android.content.pm.ActivityInfo a : info.activities) {
            Class.forName(a.targetActivity != null ? a.targetActivity : a.name);
        }
    }
}
