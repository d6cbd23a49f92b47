/*
 * Shared steps for the order-area tests. They sign a seller in, reach the backend's order state,
 * launch activities or follow the intent an activity started, and read list rows and view texts.
 * Each launch idles the main looper briefly so that screens can lay out their pages before the
 * test reads them.
 */
package com.valsaro.weshop.module.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaro.weshop.BackendTestSupport;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.stub.Account;
import com.valsaro.weshop.stub.OrderApi;
import com.valsaro.weshop.stub.OrderState;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * A seller signed in through the app's own login, with buyers' orders in the stand-in; small steps
 * a user takes. Shared by the orders area's tests (orders, refunds, addresses).
 */
public abstract class OrderTestSupport extends BackendTestSupport {

    protected Account seller;

    /** Adds the seller to the stand-in and signs in as the login screen does. */
    protected Account signIn() throws Exception {
        // The signed-in account is stored in seller, which the tests pass in when adding orders.
        seller = signIn("13800000001", "secret1");
        return seller;
    }

    /**
     * Opens the program as the launcher does and waits until its start has built the local
     * region table (the addresses' region names come from it).
     */
    protected void startApp() throws Exception {
        // The splash screen is started with the launcher intent, and the test waits until the
        // region_db preference is positive, which marks the region table as built.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launch(com.valsaro.weshop.module.guide.SplashActivity.class, launcher);
        waitFor(() -> com.valsaro.weshop.utils.PreferenceUtils.getLong(
                WeShopApplication.getApp(), "region_db") > 0);
    }

    protected OrderState orders() {
        return OrderApi.state(backend);
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // The activity is taken through setup (create, start, resume) before the looper idles.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Frames wait for the clock: let the screen lay out its pages.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
                .idleFor(java.time.Duration.ofMillis(100));
        return activity;
    }

    /** The intent the activity started last, launched as the app would launch it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // The assertion gives a clear failure when the started screen is the wrong one; if nothing
        // was started, next is null and the test fails with an exception.
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(cls.getName(), next.getComponent().getClassName());
        return launch(cls, next);
    }

    /** Row i of the list as its adapter builds it (listeners and texts as bound). */
    protected static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row with its listeners bound,
        // independent of what the list currently shows.
        return list.getAdapter().getView(i, null, list);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The first TextView under root (depth first) whose text is text, or null. */
    protected static TextView findText(View root, String text) {
        // The search is depth first: a match on root wins, then each child subtree in order, and
        // null comes back when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
