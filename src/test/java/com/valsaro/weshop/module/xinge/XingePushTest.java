/*
 * Tests push delivery end to end against ImState, which records registered devices, uploaded
 * tokens and pending pushes. A push sent with pushToAll is not shown at once. The app schedules an
 * alarm for AlarmReceiver, and fireShowAlarm polls Robolectric's alarm manager for it, fires it
 * and idles the main looper until the notification exists. im() and marketing() build the push
 * JSON. The tests cover token upload, tapping an IM notification through the splash to the message
 * tab, the daily marketing cap, and the disabled-push setting.
 */
package com.valsaro.weshop.module.xinge;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tencent.android.tpush.XGPushManager;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.guide.SplashActivity;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.module.im.C2CMessageCenterFragment;
import com.valsaro.weshop.module.newim.ImTestSupport;
import com.valsaro.weshop.stub.ImState;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** XG push: register and upload the token, receive and show, open the named screen, push off. */
@RunWith(RobolectricTestRunner.class)
public class XingePushTest extends ImTestSupport {

    private ImState im;
    private NotificationManager nm;

    @Before
    public void alarmsFire() {
        // backend is inherited from the test support; a fresh ImState and notification manager are
        // taken for each test.
        im = ImState.of(backend);
        nm = (NotificationManager) WeShopApplication.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Waits for the alarm that shows a push and fires it, as the system would. */
    private void fireShowAlarm() throws Exception {
        final AlarmManager am = (AlarmManager) WeShopApplication.getApp().getSystemService(Context.ALARM_SERVICE);
        // A one-element array lets the waitFor lambda store the match, since lambdas capture only
        // effectively final locals.
        final ShadowAlarmManager.ScheduledAlarm[] show = new ShadowAlarmManager.ScheduledAlarm[1];
        waitFor(() -> {
            for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
                // Alarms are matched by the component of their PendingIntent's saved intent, which
                // skips unrelated alarms; if several match, the last one scanned wins.
                if (AlarmReceiver.class.getName().equals(
                        shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                    show[0] = a;
                }
            }
            return show[0] != null;
        });
        shadowOf(am).fireAlarm(show[0]);
        // Firing delivers the broadcast, and idling runs the receiver, so the notification exists
        // before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String im(String title, String desc) {
        // Built by string concatenation, so title and desc must not contain quotes or backslashes.
        return "{\"type\":400,\"title\":\"" + title + "\",\"desc\":\"" + desc + "\",\"source\":\"im\"}";
    }

    private static String marketing(int n) {
        // n goes into the title so the capped pushes, which all share notification id 1, can be
        // told apart.
        return "{\"type\":2,\"title\":\"上新" + n + "\",\"desc\":\"新品\",\"push_type\":\"marketing\"}";
    }

    @Test
    public void signInAndDailyAlarmRegisterAndUploadTheToken() throws Exception {
        signInSeller();
        final String uid = String.valueOf(seller.uid);
        waitFor(() -> im.pushTokens.containsKey(uid));
        // The uploaded token must equal the registered device's token; taking the first value
        // assumes exactly one device.
        assertEquals(im.xgDevices.values().iterator().next(), im.pushTokens.get(uid).token);
        assertTrue(im.pushTokens.get(uid).enabled);
        assertTrue(XGPushManager.getTags().contains(AppUtils.getChannel()));

        // the splash sets the daily alarms; one of them registers again and, the stored token
        // gone, uploads it again
        Robolectric.buildActivity(SplashActivity.class).setup();
        im.pushTokens.clear();
        PreferenceUtils.setString(WeShopApplication.getApp(), "xinge_token", "");
        AlarmManager am = (AlarmManager) WeShopApplication.getApp().getSystemService(Context.ALARM_SERVICE);
        // Only the first RegisterXgReceiver alarm is fired; if none is scheduled, nothing fires
        // and the wait below never sees an upload.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (RegisterXgReceiver.class.getName().equals(
                    shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                shadowOf(am).fireAlarm(a);
                break;
            }
        }
        waitFor(() -> im.pushTokens.containsKey(uid));
    }

    @Test
    public void imPushShowsAtOnceAndOpensTheMessagesTab() throws Exception {
        signInSeller();
        waitFor(() -> !im.xgDevices.isEmpty());
        im.pushToAll(im("买家小王", "在吗？"));
        fireShowAlarm();
        // No toast: the IM push appears only as a notification, looked up by the fixed id it uses.
        assertNull(ShadowToast.getTextOfLatestToast());
        Notification n = shadowOf(nm).getNotification(10090);
        assertEquals("买家小王", title(n));
        assertEquals("在吗？", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("from_push", false));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // Called directly so the hand-off to HomeActivity happens at once and its intent can be
        // captured.
        splash.startAppActivity();
        Intent toHome = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        bindOnce();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        // The message-centre fragment is tagged with its class name; being visible means Home
        // switched to that tab.
        waitFor(() -> {
            android.support.v4.app.Fragment f = home.getSupportFragmentManager()
                    .findFragmentByTag(C2CMessageCenterFragment.class.getName());
            return f != null && f.isVisible();
        });
        // push_clicks counts taps from notifications, so the one tap gives 1.
        assertEquals(1, PreferenceUtils.getInt(home, "push_clicks", 0));
    }

    @Test
    public void marketingPushesStopAtThreeADay() throws Exception {
        signInSeller();
        waitFor(() -> !im.xgDevices.isEmpty());
        for (int i = 1; i <= 3; i++) {
            im.pushToAll(marketing(i));
            final int n = i;
            // Waiting until the marketing counter reaches n keeps each push handled before the
            // next is sent.
            waitFor(() -> PreferenceUtils.getInt(WeShopApplication.getApp(), "marketing") == n);
            fireShowAlarm();
            assertEquals("上新" + i, title(shadowOf(nm).getNotification(1)));
        }
        im.pushToAll(marketing(4));
        // The fourth push counts as delivered once the pending set is empty; the sleep and idle
        // give the app time to act on it.
        waitFor(() -> im.xgPending.isEmpty());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // No scheduled alarm and a counter still at 3 show that the fourth push was dropped rather
        // than scheduled.
        assertTrue(shadowOf((AlarmManager) WeShopApplication.getApp().getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().isEmpty());
        assertEquals(3, PreferenceUtils.getInt(WeShopApplication.getApp(), "marketing"));
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void pushOffRegistersNothingAndShowsNoImPush() throws Exception {
        // Turned off before sign-in, so the sign-in and splash paths below start no registration.
        PreferenceUtils.setBoolean(WeShopApplication.getApp(), "push_enabled", false);
        signInSeller();
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(im.xgDevices.isEmpty() && im.pushTokens.isEmpty());

        // Calls show directly with a parsed IM push, bypassing delivery, so the display path
        // itself is checked against the setting.
        WeShopApplication.getApp().getPushNotificationInvoke().show(
                WeShopApplication.getGson().fromJson(im("买家小王", "在吗？"), PushNotification.class));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
