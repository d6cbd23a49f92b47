/*
 * Walks a new user from the login choice through LoginActivity: sign-in, sign-up, the SMS risk
 * check and forgotten password, against the backend from SellerTestSupport. openFromChoice starts
 * SplashActivity directly on GuideLoginFragment, clicks one of its buttons and builds
 * LoginActivity from the intent that click started for a result. It keeps the splash in the choice
 * field, so assertHomeOpens can later return the login result to it and see HomeActivity start.
 * SMS codes are read back from the backend with code(type, phone), whose type must match the flow:
 * register, login_risk or find_password.
 */
package com.valsaro.weshop.module.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.guide.GuideLoginFragment;
import com.valsaro.weshop.module.guide.SplashActivity;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.net.VerifyDialog;
import com.valsaro.weshop.stub.Account;
import com.valsaro.weshop.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in, sign-up and forgotten password, from the login choice as a new user goes.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SellerTestSupport {

    /** The login choice (as after a sign-out), and the login screen its button opens. */
    private SplashActivity choice;

    /**
     * The extra makes the splash open directly on the login choice, skipping splash and guide.
     * peek, rather than get, leaves the for-result intent queued for assertHomeOpens to take
     * later.
     */
    private LoginActivity openFromChoice(int button) {
        Intent start = new Intent().putExtra(SplashActivity.SPLASH_FRAGMENT_TYPE,
                SplashActivity.TYPE_GUIDE_LOGIN);
        choice = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        Fragment guide = choice.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(guide instanceof GuideLoginFragment);
        guide.getView().findViewById(button).performClick();
        Intent login = shadowOf(choice).peekNextStartedActivityForResult().intent;
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // Lets the login screen finish laying out before the test types into it.
        settle();
        return activity;
    }

    /**
     * Fills both fields and presses login. Any validation toast or auth request follows from that
     * click.
     */
    private static void signInWith(LoginActivity login, String acct, String pwd) {
        type(login, R.id.edt_user_name, acct);
        type(login, R.id.edt_pwd, pwd);
        click(login, R.id.btn_login);
    }

    @Test
    public void signInKeepsSessionAndOpensHome() throws Exception {
        Account a = backend.addAccount(PHONE, PASSWORD);
        LoginActivity login = openFromChoice(R.id.btn_sign_in);

        signInWith(login, PHONE, PASSWORD);
        waitFor(login::isFinishing);

        WeShopApplication app = WeShopApplication.getApp();
        assertTrue(app.isLogin());
        // The session the backend issued must be stored under beibei_pref_session, and the user
        // info must carry the same uid and phone.
        assertEquals(a.session, PreferenceUtils.getString(app, "beibei_pref_session"));
        assertEquals(a.uid, app.getUserInfo().mUId);
        assertEquals(PHONE, app.getUserInfo().mTelephone);
        assertHomeOpens(login);
    }

    /** The login screen closed with RESULT_OK, and the login choice then opens home. */
    private void assertHomeOpens(LoginActivity login) {
        // The login screen's intent is still queued on the choice from openFromChoice. Returning
        // RESULT_OK for it is what makes the choice start HomeActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        ShadowActivity.IntentForResult sent = shadowOf(choice).getNextStartedActivityForResult();
        shadowOf(choice).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterTwoWrongPasswordsSignInAsksForTheSmsCode() throws Exception {
        backend.addAccount(PHONE, PASSWORD);
        LoginActivity login = openFromChoice(R.id.btn_sign_in);
        for (int i = 0; i < 2; i++) {
            // Resets the toasts before each wrong attempt, so each wait matches only that
            // attempt's message.
            ShadowToast.reset();
            signInWith(login, PHONE, "wrong-one");
            waitForToast("账号或密码错误");
        }

        // The third attempt uses the right password but gets a risk check instead of a session.
        // VerifyDialog is started through the application, so it is looked for on the
        // application's shadow rather than on the login screen's.
        signInWith(login, PHONE, PASSWORD);
        WeShopApplication app = WeShopApplication.getApp();
        waitFor(() -> VerifyDialog.class.getName().equals(
                shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        // Robolectric also records each start as one for a result: taken from there, the login
        // screen's own start is next for assertHomeOpens.
        VerifyDialog dialog = Robolectric.buildActivity(VerifyDialog.class,
                shadowOf(app).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(showsText(dialog.getWindow().getDecorView(),
                "密码错误次数过多，请输入发到您手机的短信验证码"::equals));

        // Five digits never match the six-digit code sent to the phone.
        type(dialog, R.id.code_input, "12345");
        click(dialog, R.id.submit_button);
        waitForToast("验证码错误");
        assertFalse(dialog.isFinishing());

        // The real code, read back from the backend under login_risk, completes the sign-in: both
        // the dialog and the login screen finish.
        type(dialog, R.id.code_input, code("login_risk", PHONE));
        click(dialog, R.id.submit_button);
        waitFor(login::isFinishing);
        assertTrue(dialog.isFinishing());
        assertTrue(app.isLogin());
        assertHomeOpens(login);
    }

    @Test
    public void wrongPasswordOrBadAccountIsRefused() throws Exception {
        backend.addAccount(PHONE, PASSWORD);
        LoginActivity login = openFromChoice(R.id.btn_sign_in);

        // An empty password and an account that isn't a phone number are both refused on the
        // screen, before any beibei.user.auth request is sent.
        signInWith(login, PHONE, "");
        assertEquals(login.getString(R.string.toast_empty_password), latestToast());
        signInWith(login, "abc", PASSWORD);
        assertEquals(login.getString(R.string.user_name_tip), latestToast());
        assertNull(backend.lastParams("beibei.user.auth"));

        // A wrong password reaches the backend and is refused there. The screen stays open and no
        // session is stored.
        signInWith(login, PHONE, "wrong-one");
        waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(WeShopApplication.getApp().isLogin());
    }

    @Test
    public void signUpWithSmsCode() throws Exception {
        LoginActivity login = openFromChoice(R.id.btn_sign_on);
        String tel = "13900000002";
        type(login, R.id.edt_phone, tel);
        type(login, R.id.edt_password, "newpass1");
        // Registering before asking for a code is refused with the prompt to enter a valid code.
        click(login, R.id.btn_register);
        assertEquals(login.getString(R.string.rc_input_valid_auth_code), latestToast());

        click(login, R.id.btn_code);
        String code = code("register", tel);
        // The code must appear only in the SMS the backend logged, never in the send request's
        // parameters.
        assertTrue(state().smsLog.get(0).contains(code));
        assertFalse(backend.lastParams("beibei.user.code.send").toString().contains(code));
        type(login, R.id.edt_authcode, code);
        // The code field must really be laid out with a non-zero width, not merely present in the
        // view tree.
        assertTrue(login.findViewById(R.id.edt_authcode).getWidth() > 0);
        click(login, R.id.btn_register);
        waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(WeShopApplication.getApp().isLogin());
        assertEquals(tel, WeShopApplication.getApp().getUserInfo().mTelephone);
        assertEquals("newpass1", backend.account(tel).password);
    }

    @Test
    public void signUpWithRegisteredNumberLeadsToSignIn() throws Exception {
        backend.addAccount(PHONE, PASSWORD);
        LoginActivity login = openFromChoice(R.id.btn_sign_on);
        type(login, R.id.edt_phone, PHONE);
        // Asking for a code with a number that already has an account raises a dialog. Its
        // positive button must switch the pager to page 0, the sign-in page, with the number
        // copied into the account field.
        click(login, R.id.btn_code);

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(0, ((android.support.v4.view.ViewPager) login.findViewById(R.id.vp_login))
                .getCurrentItem());
        assertEquals(PHONE, ((TextView) login.findViewById(R.id.edt_user_name)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsReplacedBySmsCode() throws Exception {
        Account a = backend.addAccount(PHONE, PASSWORD);
        LoginActivity login = openFromChoice(R.id.btn_sign_in);
        // The tv_register link on the sign-in page starts ForgetActivity, built here from the
        // recorded intent.
        click(login, R.id.tv_register);
        Intent forgetIntent = shadowOf(login).getNextStartedActivity();
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, forgetIntent)
                .setup().get();

        type(forget, R.id.edt_forget_mobile, PHONE);
        click(forget, R.id.btn_forget_get_code_2);
        type(forget, R.id.edt_forget_input_code, code("find_password", PHONE));
        // A three-character password is refused for its length on the screen. The eight-character
        // one is accepted and replaces the account's password in the backend.
        type(forget, R.id.edt_forget_pwd_2, "123");
        click(forget, R.id.btn_forget_pwd_ok);
        assertEquals(forget.getString(R.string.pwd_length_error), latestToast());
        type(forget, R.id.edt_forget_pwd_2, "renewed9");
        click(forget, R.id.btn_forget_pwd_ok);
        waitFor(forget::isFinishing);
        assertEquals("renewed9", a.password);

        // Back on the same login screen, the old password now fails and the new one signs in.
        signInWith(login, PHONE, PASSWORD);
        waitForToast("账号或密码错误");
        signInWith(login, PHONE, "renewed9");
        waitFor(login::isFinishing);
        assertTrue(WeShopApplication.getApp().isLogin());
    }

    /**
     * Gives the text "null" when no toast has been shown.
     */
    private static String latestToast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
