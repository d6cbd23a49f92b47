/*
 * Drives the signed-in seller's settings screen and the screens it opens: password change,
 * sign-out and restart, the ID and bank-card checks, and feedback. Each test signs in, opens
 * SettingActivity through openSettings and clicks a row. It builds the next activity from the
 * recorded intent, fills it with type and click, then checks both the screen and the account state
 * the backend keeps. Results reach settings through receiveResult, and a fresh SettingActivity is
 * built where the screen must read its state again.
 */
package com.valsaro.weshop.module.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.guide.GuideLoginFragment;
import com.valsaro.weshop.module.guide.SplashActivity;
import com.valsaro.weshop.module.login.ModifyPwdAcitivty;
import com.valsaro.weshop.module.login.SellerTestSupport;
import com.valsaro.weshop.stub.Account;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen of a signed-in seller: change password and sign out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends SellerTestSupport {

    private SettingActivity openSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // settle lets the screen's startup work finish before the caller clicks.
        settle();
        return settings;
    }

    @Test
    public void changePasswordWithCodeSentToOwnPhone() throws Exception {
        Account a = signIn();
        SettingActivity settings = openSettings();
        click(settings, R.id.tv_modify_password);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ModifyPwdAcitivty.class.getName(), next.getComponent().getClassName());
        ModifyPwdAcitivty modify = Robolectric.buildActivity(ModifyPwdAcitivty.class, next).setup().get();
        settle();
        // One title bar (its own), the form over the settings rows, the code box beside its button.
        assertNull(modify.getActionBar());
        View form = modify.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        waitFor(() -> form.getHeight() > 0);
        // The form's container and the settings rows share a parent two levels up, and the rows
        // are that parent's first child.
        View rows = ((android.view.ViewGroup) form.getParent().getParent()).getChildAt(0);
        // A form at least as tall as the rows covers them.
        assertTrue(rows instanceof android.widget.ScrollView && form.getHeight() >= rows.getHeight());
        assertTrue(modify.findViewById(R.id.edt_code).getWidth() > 0);

        // Submitting with no code gives the empty-code toast before any code has been sent.
        click(modify, R.id.btn_ok);
        waitForToast(modify.getString(R.string.toast_empty_code));
        click(modify, R.id.btn_code);
        // code reads the code the backend sent for find_password to PHONE, so btn_code has to be
        // clicked first.
        type(modify, R.id.edt_code, code("find_password", PHONE));
        type(modify, R.id.edt_pwd, "changed7");
        click(modify, R.id.btn_ok);
        waitFor(modify::isFinishing);
        assertEquals("changed7", a.password);
    }

    @Test
    public void signOutEndsSessionAndRestartShowsLoginChoice() throws Exception {
        Account a = signIn();
        WeShopApplication app = WeShopApplication.getApp();
        // The restart below reads this version_code. Storing the app's own version puts it in the
        // state for which the test expects GuideLoginFragment.
        PreferenceUtils.setInt(app, "version_code", AppUtils.getVersionCode(app));
        SettingActivity settings = openSettings();
        click(settings, R.id.btn_logout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SplashActivity.TYPE_GUIDE_LOGIN,
                next.getIntExtra(SplashActivity.SPLASH_FRAGMENT_TYPE, -1));
        assertTrue(settings.isFinishing());
        // The session ends asynchronously, so the test waits for both the backend account and the
        // app to drop it before checking the stored user and session.
        waitFor(() -> a.session == null && !app.isLogin());
        assertNull(app.getUserInfo());
        assertEquals("", PreferenceUtils.getString(app, "beibei_pref_session"));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher intent starts the app as after a restart. The splash must show the login
        // choice and must not start a home screen.
        SplashActivity restart = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        waitFor(() -> {
            Fragment f = restart.getSupportFragmentManager().findFragmentById(R.id.container);
            return f instanceof GuideLoginFragment;
        });
        // Passes when nothing was started, or when the started component's class name does not end
        // in HomeActivity.
        assertFalse(shadowOf(restart).peekNextStartedActivity() != null
                && shadowOf(restart).peekNextStartedActivity().getComponent() != null
                && shadowOf(restart).peekNextStartedActivity().getComponent().getClassName()
                        .endsWith("HomeActivity"));
    }

    @Test
    public void idCheckThenBankCardShowInSettings() throws Exception {
        Account a = signIn();
        // The shop page, through which settings is reached, fetches the shop profile.
        com.valsaro.weshop.module.login.UserInfoManager.getInstance().refreshShopInfo(null);
        waitFor(() -> com.valsaro.weshop.module.login.UserInfoManager.getInstance().getShopInfo() != null);
        SettingActivity settings = openSettings();
        // Before the check, the status reads as not verified.
        assertEquals("未认证", text(settings, R.id.verify_status));
        click(settings, R.id.tv_id_card_authentication);
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                shadowOf(settings).getNextStartedActivityForResult();
        IDCardAuthActivity id = Robolectric.buildActivity(IDCardAuthActivity.class,
                forResult.intent).setup().get();
        settle();
        type(id, R.id.et_real_name, "张三");
        type(id, R.id.et_idcard, "1101011990");
        // A 10-digit ID number is refused at once with the not-pass toast, which the next line
        // reads without waiting.
        click(id, R.id.submit_auth);
        assertEquals(id.getString(R.string.verify_idcard_not_pass), latestToast());
        type(id, R.id.et_idcard, "110101199001011234");
        click(id, R.id.submit_auth);
        waitForToast("验证成功");
        assertEquals("110101199001011234", state().profile(a).idNumber);
        // After success, the screen shows the number masked, starting with 1*.
        assertTrue(text(id, R.id.tv_number).startsWith("1*"));
        id.onBackPressed();
        // Only the result code is handed back, with null data, and settings then reads as
        // verified.
        shadowOf(settings).receiveResult(forResult.intent, shadowOf(id).getResultCode(), null);
        assertEquals("已认证", text(settings, R.id.verify_status));

        click(settings, R.id.tv_bind_bank_account);
        BindBankCardActivity bank = Robolectric.buildActivity(BindBankCardActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        settle();
        type(bank, R.id.et_real_name, "张三");
        type(bank, R.id.et_number, "6222 0202");
        type(bank, R.id.et_card_name, "工商银行");
        type(bank, R.id.et_subbank, "西湖支行");
        type(bank, R.id.tv_region, "浙江 杭州 西湖区");
        click(bank, R.id.submit_bind);
        // A grouped 8-digit card number is refused as incomplete.
        waitForToast("银行卡信息不完整");
        type(bank, R.id.et_number, "6222020200001234567");
        click(bank, R.id.submit_bind);
        // The card is saved by a request, so the test waits for payId to appear in the profile.
        waitFor(() -> state().profile(a).payId != null);
        assertEquals("6222020200001234567", state().profile(a).payId);
        waitFor(() -> text(bank, R.id.tv_num).contains("张三"));
        assertEquals("工商银行", text(bank, R.id.tv_name));
        // A new settings screen reads the bound card and shows it as bound.
        SettingActivity again = openSettings();
        assertEquals("已绑定", text(again, R.id.tv_bank_card_status));
    }

    @Test
    public void feedbackReplyIsListed() throws Exception {
        signIn();
        SettingActivity settings = openSettings();
        click(settings, R.id.tv_suggestion_feedback);
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        settle();
        type(feedback, R.id.et_content, "提现什么时候到账？");
        click(feedback, R.id.btn_submit);
        settle();
        // The sent message becomes the last row of the list.
        assertEquals("提现什么时候到账？", lastReply(feedback));

        // The conversation outlives the screen; the developer's answer comes with the next sync.
        FeedBackActivity again = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        settle();
        assertEquals("提现什么时候到账？", lastReply(again));
        // addDevReply adds the developer's answer. Only a screen built after it shows that reply
        // as the last row.
        com.umeng.fb.FeedbackAgent.addDevReply(again, "T+1 个工作日到账");
        FeedBackActivity synced = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        settle();
        assertEquals("T+1 个工作日到账", lastReply(synced));
    }

    private static String lastReply(FeedBackActivity feedback) {
        android.widget.ListView list = (android.widget.ListView) feedback.findViewById(R.id.lv_list);
        // Builds the last row straight from the adapter with no view to reuse, so the reply is
        // read without the list having laid out its children.
        android.view.View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return text(row, R.id.reply_content);
    }

    /**
     * One overload reads any view, such as a row built by lastReply; the other reads from an
     * activity.
     */
    private static String text(android.view.View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    private static String latestToast() {
        return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
