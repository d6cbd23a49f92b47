/*
 * Gives Robolectric tests a signed-in seller and the small UI steps a user takes: typing into a
 * text view, clicking, letting the main looper run, and waiting for a sent code or a toast. It
 * builds on BackendTestSupport's backend and waitFor. The code and toast helpers poll instead of
 * reading once, because the app's replies arrive asynchronously.
 */
package com.valsaro.weshop.module.login;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valsaro.weshop.BackendTestSupport;
import com.valsaro.weshop.stub.Account;
import com.valsaro.weshop.stub.AccountApi;
import com.valsaro.weshop.stub.AccountState;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * A seller signed in through the app's own UserInfoManager, and small steps a user takes.
 */
public abstract class SellerTestSupport extends BackendTestSupport {

    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "secret1";

    /** Adds the seller to the stand-in and signs in as the login screen does; returns it. */
    protected Account signIn() throws Exception {
        return signIn(PHONE, PASSWORD);
    }

    protected AccountState state() {
        return AccountApi.state(backend);
    }

    /** The code the stand-in last sent for this purpose to tel (the phone's inbox). */
    protected String code(String key, String tel) throws Exception {
        // Waits until the backend has recorded a code for this key and number, then reads it
        // again, so the caller never gets null.
        waitFor(() -> state().pendingCode(key, tel) != null);
        return state().pendingCode(key, tel);
    }

    /** Lets a few frames pass (layout, pager pages). */
    protected static void settle() {
        // idleFor moves the paused main looper's clock forward 100 ms and runs every task due by
        // then, so posted layout and pager work is done before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Both overloads cast to TextView, so the id must name a TextView or a subclass such as
     * EditText, or the cast throws.
     */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits until the latest toast says text. */
    protected static void waitForToast(String text) throws Exception {
        // Calls equals on text, so a null latest toast (none shown yet) keeps the wait going
        // instead of throwing.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
