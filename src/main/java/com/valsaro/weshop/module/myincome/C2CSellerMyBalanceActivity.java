/*
 * Shows a C2C seller's income screen: an animated balance, daily, weekly and total fee figures and
 * today's order count, reloaded through GetBalanceRequest each time the screen resumes. Tapping
 * the withdraw row runs a chain of gates. First a bound bank card is required, then a real-name
 * status request is sent and its listener re-enters widthDraw once verified, and last the balance
 * on the application's user info is checked before WithdrawActivity opens. The detail row opens
 * C2CSellerBalanceDetailActivity. Both requests are kept in fields and are sent again only after
 * the previous one has finished.
 */
package com.valsaro.weshop.module.myincome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.module.bind.BindActivity;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.module.setting.AuthResult;
import com.valsaro.weshop.module.setting.AuthStatusRequest;
import com.valsaro.weshop.module.setting.BindBankCardActivity;
import com.valsaro.weshop.module.setting.RealNameAuthenticationActivity;
import com.valsaro.weshop.module.withdraw.WithdrawActivity;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.views.RiseNumberTextView;
import com.umeng.analytics.MobclickAgent;

/**
 * Uses mActionBar, addRequestToQueue and handleException, which come from BaseSwipeBackActivity or
 * its ancestors.
 */
public class C2CSellerMyBalanceActivity extends BaseSwipeBackActivity {

    /**
     * Last balance request sent; getBalance checks its isFinished flag so that no second request
     * goes out while this one is pending.
     */
    private GetBalanceRequest mGetBalanceRequest;

    private TextView tvFeeToday, tvFeeTotal, tvFeeWeek, tvDailyOrderCount;
    private RiseNumberTextView tvMybalance;

    /**
     * Success fills the views through setBalance, failure goes to the inherited handleException,
     * and completion does nothing.
     */
    private ApiRequestListener<C2CSellerBalance> mGetBalanceRequestListener = new ApiRequestListener<C2CSellerBalance>() {
        @Override
        public void onComplete() {

        }

        @Override public void onSuccess(C2CSellerBalance result) {
            setBalance(result);
        }

        @Override public void onError(Exception e) {
            handleException(e);
        }
    };

    /**
     * Refreshes the balance on every resume, so coming back from the withdraw or binding screens
     * shows new figures; because onResume follows onCreate, the views are bound before setBalance
     * can run.
     */
    @Override protected void onResume() {
        super.onResume();
        getBalance();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.c2c_activity_mybalance);
        // The action bar can be absent, so the title and up navigation are set only when it
        // exists.
        if (mActionBar != null) {
            mActionBar.setTitle("我的收入");
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        tvMybalance = (RiseNumberTextView) findViewById(R.id.tv_mybalance);
        tvFeeToday = (TextView) findViewById(R.id.tv_fee_today);
        tvFeeTotal = (TextView) findViewById(R.id.tv_fee_total);
        tvFeeWeek = (TextView) findViewById(R.id.tv_fee_week);
        tvDailyOrderCount = (TextView) findViewById(R.id.tv_daily_order_count);
        findViewById(R.id.ll_withdraw).setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                widthDraw();
            }
        });
        findViewById(R.id.ll_detail).setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                Intent intent = new Intent(C2CSellerMyBalanceActivity.this, C2CSellerBalanceDetailActivity.class);
                IntentUtils.startActivityAnimFromLeft(C2CSellerMyBalanceActivity.this, intent);
            }
        });
    }

    /**
     * Sellers with no bound bank card (mIsBindBank == 0) are sent to bind one first. Only after
     * that is the real-name status asked (once), and then the balance checked.
     */
    final void widthDraw() {
        // 点击提现上报
        MobclickAgent.onEvent(this, "kApplyWidthDraw");
        if (UserInfoManager.getInstance().getShopInfo().mIsBindBank == 0) {
            Intent intent = new Intent();
            intent.setClass(this, BindBankCardActivity.class);
            IntentUtils.startActivityAnimFromLeft(C2CSellerMyBalanceActivity.this, intent);

        } else if (!mAuthVerified) {
            // The real-name status is asked first; its listener comes back here once verified.
            getAuthStatus();
        } else {
            // The check is strictly greater than 100, while the dialog text says 1 yuan. A balance
            // of 100 is refused and 101 passes. If getUserInfo() returns null, the user also gets the
            // low-balance dialog.
            if (WeShopApplication.getApp().getUserInfo() != null
                    && WeShopApplication.getApp().getUserInfo().mBalance > 100) {
                Intent in = new Intent(this, WithdrawActivity.class);
                in.putExtra("type", WithdrawActivity.TYPE_APPLY_WITHDRAWALS);
                // WithdrawActivity gets the apply-withdrawals type plus a bundle under "bundle"
                // holding the Alipay account, the balance as "amt" and the phone number, all taken
                // from the application's user info.
                Bundle b = new Bundle();
                b.putString("alipay", WeShopApplication.getApp().getUserInfo().mAliPay);
                b.putInt("amt", WeShopApplication.getApp().getUserInfo().mBalance);
                b.putString("phone", WeShopApplication.getApp().getUserInfo().mTelephone);
                in.putExtra("bundle", b);
                IntentUtils.startActivityAnimFromLeft(C2CSellerMyBalanceActivity.this, in);
            } else {
                notEnoughBalance();
            }
        }
    }

    /**
     * Sends the status request only when none is pending, so repeated taps during the wait produce
     * a single request; its answer arrives in mAuthGetListener.
     */
    private void getAuthStatus() {
        if ((mAuthStatusRequest == null || mAuthStatusRequest.isFinished)) {
            mAuthStatusRequest = new AuthStatusRequest();
            mAuthStatusRequest.setRequestListener(mAuthGetListener);
            addRequestToQueue(mAuthStatusRequest);
        }
    }

    private AuthStatusRequest mAuthStatusRequest;
    /**
     * Set once a status reply reports verified and kept only for this activity instance, so a new
     * instance asks again.
     */
    private boolean mAuthVerified;

    /**
     * A verified reply sets the flag and calls widthDraw again, which now falls through to the
     * balance check; an unverified reply opens RealNameAuthenticationActivity; a null reply does
     * nothing.
     */
    private ApiRequestListener mAuthGetListener = new ApiRequestListener<AuthResult>() {

        @Override public void onSuccess(AuthResult result) {
            if (result != null) {
                if (result.isVerified) {
                    mAuthVerified = true;
                    widthDraw();
                } else {
                    Intent intent = new Intent(C2CSellerMyBalanceActivity.this, RealNameAuthenticationActivity.class);
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onError(Exception e) {
            handleException(e);
        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * Offers to bind an Alipay account: the positive button opens BindActivity in its Alipay mode,
     * and the negative button has no listener, so it only closes the dialog.
     */
    public void goToAliPay() {
        new AlertDialog.Builder(this)
                .setTitle("提醒")
                .setMessage("是否绑定支付宝帐号")
                .setPositiveButton("现在去绑定", new DialogInterface.OnClickListener() {

                    @Override public void onClick(DialogInterface dialog, int which) {
                        // 去绑定支付宝
                        Intent in = new Intent(C2CSellerMyBalanceActivity.this, BindActivity.class);
                        in.putExtra("type", BindActivity.TYPE_BIND_ALIPAY);
                        IntentUtils.startActivityAnimFromLeft(C2CSellerMyBalanceActivity.this, in);
                    }
                })
                .setNegativeButton("暂不绑定", null)
                .show();
    }

    /**
     * Shown by widthDraw when the balance check fails; its one button only dismisses the dialog.
     */
    public void notEnoughBalance() {
        new AlertDialog.Builder(this)
                .setTitle("提醒")
                .setMessage("余额大于1元，才能提现呦~")
                .setPositiveButton("确定", null)
                .show();
    }

    final void setBalance(C2CSellerBalance balance) {
        // The balance string has to parse as a float, because it seeds the rising-number animation
        // that runs for 800 ms; setText then applies the string exactly as the server sent it.
        tvMybalance.withNumber(Float.parseFloat(balance.getBalanceString()));
        tvMybalance.setDuration(800);
        tvMybalance.start();
        tvMybalance.setText(balance.getBalanceString());

        tvFeeToday.setText(balance.getDailyFeeString());
        tvFeeWeek.setText(balance.getWeeklyFeeString());
        tvFeeTotal.setText(balance.getTotalFeeString());

        // Appending an empty string hands setText a CharSequence; an int passed on its own would
        // pick the overload that treats it as a string resource id.
        tvDailyOrderCount.setText(balance.mDailyOrderCount + "");
    }

    /**
     * The isLogin() check and the in-flight check together keep repeated onResume calls from stacking
     * balance requests.
     */
    private void getBalance() {
        // When not logged in, nothing is requested and the views keep their layout values.
        if (WeShopApplication.getApp().isLogin() && (mGetBalanceRequest == null || mGetBalanceRequest.isFinished)) {
            mGetBalanceRequest = new GetBalanceRequest();
            mGetBalanceRequest.setRequestListener(mGetBalanceRequestListener);
            addRequestToQueue(mGetBalanceRequest);
        }
    }
}
