/*
 * Exercises the about screen as settings opens it. openAbout signs in, opens settings, clicks the
 * about row and builds the activity that click started. The tests then check the back view's
 * pressed look and both outcomes of the manual update check. The update answer comes from
 * UmengUpdateAgent.setUpdate, which noUpdate resets after every test.
 */
package com.valsaro.weshop.module.setting;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.valsaro.weshop.R;
import com.valsaro.weshop.module.login.SellerTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The about screen, reached from settings: the version and the manual update check.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends SellerTestSupport {

    @After
    public void noUpdate() {
        // Without this, an update set by one test would still be there in the next, which expects
        // no update.
        UmengUpdateAgent.setUpdate(null);
    }

    private AboutActivity openAbout() throws Exception {
        signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settle();
        click(settings, R.id.tv_about_us);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        settle();
        return about;
    }

    @Test
    public void backLooksPressedOnlyWhilePressed() throws Exception {
        // The view with id 1 is taken as the back control; its background must hand back a
        // different current drawable once pressed.
        View back = openAbout().findViewById(1);
        Drawable normal = back.getBackground().getCurrent();
        back.setPressed(true);
        assertNotSame(normal, back.getBackground().getCurrent());
    }

    @Test
    public void manualCheckWithoutUpdateSaysLatest() throws Exception {
        AboutActivity about = openAbout();
        String version = ((android.widget.TextView) about.findViewById(R.id.tv_version))
                .getText().toString();
        assertTrue(version, version.startsWith("当前版本 v"));
        click(about, R.id.fl_check_update);
        // With no update set, the check ends in the no-update toast, which waitForToast polls for.
        waitForToast(about.getString(R.string.toast_no_update));
    }

    @Test
    public void manualCheckWithNewerVersionShowsUpdateDialog() throws Exception {
        UmengUpdateAgent.setUpdate(new UpdateResponse("9.9.0", "修复了若干问题"));
        AboutActivity about = openAbout();
        click(about, R.id.fl_check_update);
        settle();
        // With an update set, the check opens a dialog whose message is the response's text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("修复了若干问题", String.valueOf(shadowOf(dialog).getMessage()));
    }
}
