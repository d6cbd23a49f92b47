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
 * Binding an Alipay account from the withdrawal screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BindTest extends SellerTestSupport {

    @Test
    public void bindAlipayFromWithdrawalReturnsTheAccount() throws Exception {
        Account a = backend.addAccount(PHONE, PASSWORD);
        AccountState.Profile p = state().profile(a);
        p.phoneVerified = true;
        p.idName = "张三";
        p.payId = "6222020200001234567";
        p.payBank = "工商银行";
        UserInfoManager.getInstance().login(null, PHONE, PASSWORD);
        waitFor(() -> WeShopApplication.getApp().isLogin());
        UserInfoManager.getInstance().refreshShopInfo(null);
        waitFor(() -> UserInfoManager.getInstance().getShopInfo() != null);

        // As the income screen starts it.
        Bundle b = new Bundle();
        b.putInt("amt", 50000);
        b.putString("phone", PHONE);
        Intent in = new Intent(WeShopApplication.getApp(), WithdrawActivity.class)
                .putExtra("type", 1).putExtra("bundle", b);
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, in).setup().get();
        settle();
        click(withdraw, R.id.ali_alter);
        ShadowActivity.IntentForResult forResult = shadowOf(withdraw).getNextStartedActivityForResult();
        BindActivity bind = Robolectric.buildActivity(BindActivity.class, forResult.intent)
                .setup().get();
        settle();

        type(bind, R.id.etNewAccount, "zhangsan@alipay.example");
        type(bind, R.id.etRealName, "张三");
        click(bind, R.id.btnGetAuthCode);
        type(bind, R.id.etAuthCode, code("bind_alipay", PHONE));
        click(bind, R.id.btnBind);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        waitFor(bind::isFinishing);

        assertEquals("zhangsan@alipay.example", p.alipay);
        assertEquals("zhangsan@alipay.example", WeShopApplication.getApp().getUserInfo().mAliPay);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        shadowOf(withdraw).receiveResult(forResult.intent, Activity.RESULT_OK,
                shadowOf(bind).getResultIntent());
        assertEquals("zhangsan@alipay.example",
                ((TextView) withdraw.findViewById(R.id.tv_ali_account)).getText().toString());
    }
}
