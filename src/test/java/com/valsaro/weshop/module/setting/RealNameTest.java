/*
 * Walks the real-name wizard as the balance screen's withdraw button starts it. openWizard gives
 * the signed-in seller's profile a bound card, then refreshes the shop info and waits for it. It
 * then opens the balance screen, clicks withdraw and builds the wizard from the intent that click
 * started. The tests step through the wizard by clicking submit and waiting for the next step's
 * field to appear, then check what the profile recorded at each step.
 */
package com.valsaro.weshop.module.setting;

import android.content.Intent;

import com.valsaro.weshop.R;
import com.valsaro.weshop.module.login.SellerTestSupport;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.module.myincome.C2CSellerMyBalanceActivity;
import com.valsaro.weshop.stub.AccountState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The real-name wizard, as withdrawing opens it for a seller who is not yet verified.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest extends SellerTestSupport {

    /** Opens the wizard as withdrawing does, for the signed-in seller with a bound card. */
    private RealNameAuthenticationActivity openWizard(AccountState.Profile p) throws Exception {
        p.payId = "6222020200001234567";
        p.payBank = "工商银行";
        // Refreshing and waiting for the shop info before building the balance screen means that
        // screen starts from the card just set on the profile.
        UserInfoManager.getInstance().refreshShopInfo(null);
        waitFor(() -> UserInfoManager.getInstance().getShopInfo() != null);
        C2CSellerMyBalanceActivity income = Robolectric.buildActivity(
                C2CSellerMyBalanceActivity.class).setup().get();
        settle();
        click(income, R.id.ll_withdraw);
        waitFor(() -> shadowOf(income).peekNextStartedActivity() != null);
        RealNameAuthenticationActivity wizard = Robolectric.buildActivity(
                RealNameAuthenticationActivity.class,
                shadowOf(income).getNextStartedActivity()).setup().get();
        settle();
        // One submit click before returning, so each test starts on the step that follows it.
        click(wizard, R.id.bt_submit_auth);
        settle();
        return wizard;
    }

    @Test
    public void wizardChecksPhoneAndIdThenOpensQuickPay() throws Exception {
        AccountState.Profile p = state().profile(signIn());
        RealNameAuthenticationActivity wizard = openWizard(p);
        click(wizard, R.id.tv_auth_code);
        // The code sent for change_phone_verify to PHONE passes the phone step, and the profile
        // records that as realNamePhoneChecked.
        type(wizard, R.id.et_code, code("change_phone_verify", PHONE));
        click(wizard, R.id.bt_submit_auth);
        waitFor(() -> wizard.findViewById(R.id.et_id_card) != null);
        assertTrue(p.realNamePhoneChecked);

        type(wizard, R.id.et_name, "张三");
        type(wizard, R.id.et_id_card, "110101199001011234");
        click(wizard, R.id.bt_submit_auth);
        waitFor(() -> wizard.findViewById(R.id.et_bank_id) != null);
        assertEquals("110101199001011234", p.realNameId);

        // The card number is typed in groups with spaces, and the wizard must still accept it and
        // go on to quick pay.
        type(wizard, R.id.et_bank_id, "6222 0202 0000 1234 567");
        click(wizard, R.id.bt_submit_auth);
        waitFor(() -> shadowOf(wizard).peekNextStartedActivity() != null);
        Intent pay = shadowOf(wizard).getNextStartedActivity();
        assertEquals(QuickpayWebViewActivity.class.getName(), pay.getComponent().getClassName());
        // The quick-pay URL must end with the tid of the first quick-pay order the backend
        // recorded.
        String tid = state().quickPayTids().get(0);
        assertTrue(pay.getStringExtra("url").endsWith("outer_tid=" + tid));
    }

    @Test
    public void sellerWithNoPhoneGoesStraightToTheIdStep() throws Exception {
        // An account signed in by address has no phone, so the wizard skips the phone step and the
        // ID fields are there right away.
        AccountState.Profile p = state().profile(signIn("seller@shop.example", PASSWORD));
        RealNameAuthenticationActivity wizard = openWizard(p);
        type(wizard, R.id.et_name, "张三");
        type(wizard, R.id.et_id_card, "110101199001011234");
        click(wizard, R.id.bt_submit_auth);
        waitFor(() -> wizard.findViewById(R.id.et_bank_id) != null);
    }
}
