/*
 * Gives each test a fresh backend and fresh app singletons before it runs, and stops the backend
 * after it. Tests drive the app through waitFor, which advances Robolectric's main looper in step
 * with real time until a condition holds. They check screens with showsText.
 */
package com.valsaro.weshop;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.stub.Account;
import com.valsaro.weshop.stub.Backend;
import com.valsaro.weshop.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in for each test, and waits for the app's background work.
 */
public abstract class BackendTestSupport {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // Frames wait for the test's clock: a loading dialog spins without end.
        ShadowChoreographer.setPaused(true);
        ValueAnimator.clearAllAnimations();
        // Each test has its own application; the sign-in manager must not keep the last one's,
        // nor the config the last one fetched.
        reset(UserInfoManager.class, "mInstance");
        reset(AppConfig.class, "instance");
    }

    private static void reset(Class<?> cls, String field) throws Exception {
        Field instance = cls.getDeclaredField(field);
        instance.setAccessible(true);
        // Writes null into the static field. The field must exist under exactly this name, or
        // getDeclaredField throws and the test fails in setup.
        instance.set(null, null);
    }

    /** Adds a seller to the stand-in and signs in as the login screen does; returns it. */
    protected Account signIn(String phone, String password) throws Exception {
        Account seller = backend.addAccount(phone, password);
        // Signing in finishes in the background, so the app's own login flag is polled until it is
        // set.
        UserInfoManager.getInstance().login(null, phone, password);
        waitFor(() -> WeShopApplication.getApp().isLogin());
        return seller;
    }

    @After
    public void stopBackend() throws InterruptedException {
        backend.stop();
        // Requests still in flight fail now and post their answers, with this test's context, to
        // the main looper: let them land in this test's looper, which is reset after it, and not
        // in the next test's.
        Thread.sleep(300);
    }

    /** True when a TextView under root that is shown has a text that text accepts. */
    protected static boolean showsText(View root, Predicate<String> text) {
        // A matching TextView decides at once by whether it is shown. A hidden match returns
        // false, and the caller's loop goes on to its siblings.
        if (root instanceof TextView && text.test(((TextView) root).getText().toString())) {
            return root.isShown();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the main looper until done answers true, for at most 30 seconds; its clock keeps pace
     * with the real one, as the app's timers race its network calls.
     */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // Real time passes alongside the looper. Each step sleeps 50 ms, advances the looper by
        // the same 50 ms and only then checks done, so done is never checked before the first
        // step.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) {
                return;
            }
        }
        // Throws an AssertionError after 30 seconds of real time.
        fail("timed out");
    }
}
