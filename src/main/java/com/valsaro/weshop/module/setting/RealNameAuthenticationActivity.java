/*
 * Hosts the real-name verification flow as a series of fragments, one per step, each picked by an
 * int code and shown through a FragmentSwitcher. On creation it reads an optional auth result from
 * the intent. If the user is logged in, a verified result opens the success step and anything else
 * opens the first step. While alive it listens on the default EventBus, so a timeout event posted
 * from any step moves it to the failed step; registering in onCreate is paired with unregistering
 * in onDestroy.
 */
package com.valsaro.weshop.module.setting;

import android.content.Intent;
import android.os.Bundle;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.module.login.LoginActivity;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.FragmentSwitcher;

import de.greenrobot.event.EventBus;

public class RealNameAuthenticationActivity extends BaseSwipeBackActivity {
    private FragmentSwitcher mFragmentManager;
    private AuthResult mAuthResult;
    /**
     * Code of the step last requested; the public switchFragment stores it before the private
     * overload reads it.
     */
    private int type;
    /**
     * 初始认证
     */
    public static final int REAL_NAME_AUTH_FIRST = 0;
    /**
     * 手机验证码认证
     */
    public static final int REAL_NAME_AUTH_MSG_CODE = 1;
    /**
     * 证件号认证
     */
    public static final int REAL_NAME_AUTH_ID_CARD = 2;
    /**
     * 银行卡认证
     */
    public static final int REAL_NAME_AUTH_BNAK_CARD = 3;
    /**
     * 认证失败
     */
    public static final int REAL_NAME_AUTH_FAILED = 4;
    /**
     * 认证成功
     */
    public static final int REAL_NAME_AUTH_SUCCESS = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_auth);
        setSupportProgressBarIndeterminateVisibility(false);
        // Null when the caller passed no result; that case falls through to the first step below.
        mAuthResult = getIntent().getParcelableExtra("auth_result");
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setTitle(R.string.authenticate_realname_title);
        }
        mFragmentManager = new FragmentSwitcher(this);
        // Registered before the login check, so an activity finished by checkLogin still gets
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // Not logged in: login opens and this activity finishes without showing a step.
        if (!checkLogin()) {
            return;
        }
        Bundle bundle = new Bundle();
        // The same result, possibly null, is handed to whichever step fragment opens.
        bundle.putParcelable("auth_result", mAuthResult);
        if (mAuthResult == null) {
            switchFragment(REAL_NAME_AUTH_FIRST, bundle);
            return;
        }
        // For example, a result with isVerified false restarts at step 0 instead of showing
        // success.
        if (mAuthResult.isVerified) {
            switchFragment(REAL_NAME_AUTH_SUCCESS, bundle);
        } else {
            switchFragment(REAL_NAME_AUTH_FIRST, bundle);
        }
    }

    /**
     * EventBus calls this on the main thread for each posted timeout event; the failed step gets
     * no arguments.
     */
    public void onEventMainThread(RealNameTimeOutEvent event) {
        switchFragment(REAL_NAME_AUTH_FAILED, null);
    }

    /**
     * When logged in, returns true. Otherwise opens login, finishes
     * this activity and returns false.
     */
    private boolean checkLogin() {
        if (WeShopApplication.getApp().isLogin()) {
            return true;
        }
        IntentUtils.startActivityAnimFromLeft(
                RealNameAuthenticationActivity.this, new Intent(
                        RealNameAuthenticationActivity.this,
                        LoginActivity.class));
        finish();
        return false;
    }

    /**
     * Stores the code, then swaps fragments; a code outside 0 to 5 is stored but leaves the
     * current fragment in place.
     */
    public void switchFragment(int type, Bundle bundle) {
        this.type = type;
        switchFragment(bundle);
    }

    /**
     * Each branch replaces the shown fragment with the step class matching the stored code,
     * passing the bundle through unchanged.
     */
    private void switchFragment(Bundle bundle) {
        if (type == REAL_NAME_AUTH_FIRST) {
            mFragmentManager.replaceFragment(RealNameAuthFirstFragment.class.getName(), bundle);
        } else if (type == REAL_NAME_AUTH_MSG_CODE) {
            mFragmentManager.replaceFragment(RealNameAuthCodeFragment.class.getName(), bundle);
        } else if (type == REAL_NAME_AUTH_ID_CARD) {
            mFragmentManager.replaceFragment(RealNameAuthIDCardFragment.class.getName(), bundle);
        } else if (type == REAL_NAME_AUTH_BNAK_CARD) {
            mFragmentManager.replaceFragment(RealNameAuthBankFragment.class.getName(), bundle);
        } else if (type == REAL_NAME_AUTH_FAILED) {
            mFragmentManager.replaceFragment(RealNameAuthFailedFragment.class.getName(), bundle);
        } else if (type == REAL_NAME_AUTH_SUCCESS) {
            mFragmentManager.replaceFragment(RealNameAuthSuccessFragment.class.getName(), bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
