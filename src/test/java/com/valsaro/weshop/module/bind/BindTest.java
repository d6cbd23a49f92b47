/*
 * Robolectric tests of BindActivity against the stub account backend of SellerTestSupport. The
 * Alipay tests sign in, open the withdrawal screen as the income screen would, tap its Alipay
 * button and build BindActivity from the intent that the tap started for a result. One of them
 * binds the account and feeds the result back to the withdrawal screen; the other first binds a
 * phone, using the code that the stub logged. The email test starts BindActivity directly with the
 * check-email type and checks both a refused and an accepted address.
 */
package com.valsaro.weshop.module.bind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.login.SellerTestSupport;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.module.withdraw.WithdrawActivity;
import com.valsaro.weshop.stub.Account;
import com.valsaro.weshop.stub.AccountState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Binding an Alipay account, and the phone it asks for, from the withdrawal screen; binding an email.
 */
@RunWith(RobolectricTestRunner.class)
public class BindTest extends SellerTestSupport {

    @Test
    public void bindAlipayFromWithdrawalReturnsTheAccount() throws Exception {
        // Unlike the next test, this profile has a verified phone, along with name and bank fields
        // set directly on the stub's state.
        Account a = backend.addAccount(PHONE, PASSWORD);
        AccountState.Profile p = state().profile(a);
        p.phoneVerified = true;
        p.idName = "张三";
        p.payId = "6222020200001234567";
        p.payBank = "工商银行";
        signInWithShop();

        WithdrawActivity withdraw = withdrawal();
        // ali_alter is expected to start BindActivity for a result; the request is kept so that
        // the result can be delivered back to it later.
        click(withdraw, R.id.ali_alter);
        ShadowActivity.IntentForResult forResult = shadowOf(withdraw).getNextStartedActivityForResult();
        BindActivity bind = Robolectric.buildActivity(BindActivity.class, forResult.intent)
                .setup().get();
        settle();

        type(bind, R.id.etNewAccount, "zhangsan@alipay.example");
        type(bind, R.id.etRealName, "张三");
        click(bind, R.id.btnGetAuthCode);
        // code() supplies the SMS code for the bind_alipay send to PHONE, so the bind goes through
        // with a valid code.
        type(bind, R.id.etAuthCode, code("bind_alipay", PHONE));
        click(bind, R.id.btnBind);
        // Binding asks for confirmation in an AlertDialog, and only its positive button sends the
        // request.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        waitFor(bind::isFinishing);

        // The binding has to reach three places: the stub backend, the app's cached user info and
        // the activity's RESULT_OK.
        assertEquals("zhangsan@alipay.example", p.alipay);
        assertEquals("zhangsan@alipay.example", WeShopApplication.getApp().getUserInfo().mAliPay);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // receiveResult replays the bind result into the withdrawal screen, which must then show
        // the new account.
        shadowOf(withdraw).receiveResult(forResult.intent, Activity.RESULT_OK,
                shadowOf(bind).getResultIntent());
        assertEquals("zhangsan@alipay.example",
                ((TextView) withdraw.findViewById(R.id.tv_ali_account)).getText().toString());
    }

    @Test
    public void alipayBindWithoutPhoneBindsThePhoneWithTheSmsCode() throws Exception {
        Account a = backend.addAccount(PHONE, PASSWORD);
        AccountState.Profile p = state().profile(a);
        // A null tel leaves the account without a phone, which puts the Alipay screen into its
        // phone-binding step.
        p.tel = null;
        signInWithShop();
        WithdrawActivity withdraw = withdrawal();
        click(withdraw, R.id.ali_alter);
        BindActivity bind = Robolectric.buildActivity(BindActivity.class,
                shadowOf(withdraw).getNextStartedActivityForResult().intent).setup().get();
        settle();

        // No phone yet: the Alipay screen sends the seller to bind one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        type(bind, R.id.edt_phone, "13900000002");
        click(bind, R.id.btn_get_code);
        // Each SMS that the stub sends is logged as the phone, a colon, then text in which the
        // code follows the first 是; the last entry is the one just sent.
        waitFor(() -> !state().smsLog.isEmpty());
        String sms = state().smsLog.get(state().smsLog.size() - 1);
        assertEquals("13900000002", sms.substring(0, sms.indexOf(':')));
        String code = sms.substring(sms.indexOf("是") + 1);
        // The server made the code and checks it: another one is refused there.
        type(bind, R.id.edt_code, "0000".equals(code) ? "1111" : "0000");
        click(bind, R.id.btn_submit);
        waitForToast("验证码错误");
        // The refused code leaves the profile without a phone.
        assertEquals(null, p.tel);
        type(bind, R.id.edt_code, code);
        click(bind, R.id.btn_submit);
        waitFor(bind::isFinishing);

        assertEquals("13900000002", p.tel);
        assertEquals("13900000002", WeShopApplication.getApp().getUserInfo().mTelephone);
    }

    @Test
    public void bindEmailSendsTheVerifyMail() throws Exception {
        Account a = signIn();
        waitFor(() -> WeShopApplication.getApp().getUserInfo() != null);
        // Nothing in the app opens this screen; BindActivity reads its type from the intent.
        BindActivity bind = Robolectric.buildActivity(BindActivity.class,
                new Intent(WeShopApplication.getApp(), BindActivity.class)
                        .putExtra("type", BindActivity.TYPE_CHECK_EMAIL)).setup().get();
        settle();

        // A malformed address is turned away with the regist_email toast; a valid one then sends
        // mail and saves the address on the profile.
        type(bind, R.id.edt_email, "not-an-email");
        click(bind, R.id.zb_sendemail);
        waitForToast(bind.getString(R.string.regist_email));
        type(bind, R.id.edt_email, "seller@example.com");
        click(bind, R.id.zb_sendemail);
        waitFor(() -> !state().mailLog.isEmpty());

        assertEquals("seller@example.com", state().profile(a).email);
        // The send button's own text becomes the success message once the mail has gone.
        waitFor(() -> "发送成功!去邮箱验证".equals(
                ((TextView) bind.findViewById(R.id.zb_sendemail)).getText().toString()));
    }

    /** Signs the seller in as the login screen does and loads its shop. */
    private void signInWithShop() throws Exception {
        // Login and refreshShopInfo finish asynchronously, so each call is followed by a wait on
        // its result.
        UserInfoManager.getInstance().login(null, PHONE, PASSWORD);
        waitFor(() -> WeShopApplication.getApp().isLogin());
        UserInfoManager.getInstance().refreshShopInfo(null);
        waitFor(() -> UserInfoManager.getInstance().getShopInfo() != null);
    }

    /** The withdrawal screen as the income screen starts it. */
    private WithdrawActivity withdrawal() {
        Bundle b = new Bundle();
        // amt and phone go in a nested bundle under "bundle", next to type 1, in the shape that
        // WithdrawActivity is expected to read.
        b.putInt("amt", 50000);
        b.putString("phone", PHONE);
        Intent in = new Intent(WeShopApplication.getApp(), WithdrawActivity.class)
                .putExtra("type", 1).putExtra("bundle", b);
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, in).setup().get();
        settle();
        return withdraw;
    }
}
