/*
 * Hosts several bind flows in one activity and picks a fragment from the integer "type" intent
 * extra, defaulting to TYPE_BIND_PHONE. onCreate reads the user info, type and token extras, then
 * switchFragment() builds a bundle holding the user info, sets the action bar title and replaces
 * the visible fragment through FragmentSwitcher. Fragments call switchFragment(int) to move to
 * another flow, which stores the new type and takes the same path. Only the email flow and the two
 * quick-bind flows receive the token.
 */
package com.valsaro.weshop.module.bind;

import android.os.Bundle;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.module.login.UserInfoModel;
import com.valsaro.weshop.utils.FragmentSwitcher;

/**
 * 绑定管理页面
 * 
 * 
 */
public class BindActivity extends BaseSwipeBackActivity {
	/**
	 * Values of the "type" extra; each one selects one branch of switchFragment().
	 */
	public static final int TYPE_BIND_PHONE = 1;
	public static final int TYPE_BIND_EMAIL = 2;
	public static final int TYPE_BIND_ALIPAY = 3;
	public static final int TYPE_CHECK_EMAIL = 4;

	/**
	 * 快捷登录-未注册
	 */
	public static final int TYPE_BIND_NO_ACCOUNT = 5;
	/**
	 * 快捷登录-已有账号
	 */
	public static final int TYPE_BIND_EXISTED_ACCOUNT = 6;
	public static final int TYPE_CHECK_EMAIL_SUCCESS = 7;
	public static final int TYPE_VERIFY_PHONE = 8;

	private FragmentSwitcher mFragmentManager;
	private UserInfoModel mUserInfo;
	private int type;
	private String mToken;

	public static final String BUNDLE_PARAM_TOKEN = "token";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_apply);
		setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);

		mUserInfo = getIntent().getParcelableExtra("user");
		// A value outside 1 to 8 matches no branch in switchFragment(), so no fragment is shown.
		type = getIntent().getIntExtra("type", TYPE_BIND_PHONE);
		mToken = getIntent().getStringExtra(BUNDLE_PARAM_TOKEN);

		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);

		// Must exist before switchFragment() runs, since every branch uses it.
		mFragmentManager = new FragmentSwitcher(this);
		switchFragment();
	}

	public void switchFragment() {
		// A new bundle is built on each call, so arguments from an earlier switch are not carried
		// into the next fragment.
		Bundle bundle = new Bundle();
		bundle.putParcelable("user_info", mUserInfo);

		if (type == TYPE_BIND_PHONE) {
			mActionBar.setTitle(R.string.bind_phone);
			mFragmentManager.replaceFragment(BindPhoneFragment.class.getName(), bundle);
		} else if (type == TYPE_BIND_EMAIL) {
			bundle.putString(BUNDLE_PARAM_TOKEN, mToken);
			mActionBar.setTitle(R.string.bind_email);
			mFragmentManager.replaceFragment(BindEmailFragment.class.getName(), bundle);
		} else if (type == TYPE_BIND_ALIPAY) {
			mActionBar.setTitle(R.string.bind_alipay_account);
			mFragmentManager.replaceFragment(BindAliPayFragment.class.getName(), bundle);
		} else if (type == TYPE_CHECK_EMAIL) {
			mActionBar.setTitle(R.string.check_email_title);
			mFragmentManager.replaceFragment(BindAndCheckEmailFragment.class.getName(), bundle);
		} else if (type == TYPE_BIND_NO_ACCOUNT) {
			// Both quick-bind flows share this literal title and differ only in the fragment
			// class.
			mActionBar.setTitle("快速绑定");
			bundle.putString(BUNDLE_PARAM_TOKEN, mToken);
			mFragmentManager.replaceFragment(BindNoAccountFromThirdFragment.class.getName(), bundle);
		} else if (type == TYPE_BIND_EXISTED_ACCOUNT) {
			mActionBar.setTitle("快速绑定");
			bundle.putString(BUNDLE_PARAM_TOKEN, mToken);
			mFragmentManager.replaceFragment(BindAccountFromThirdFragment.class.getName(), bundle);
		} else if (type == TYPE_CHECK_EMAIL_SUCCESS) {
			mActionBar.setTitle(R.string.check_email_title);
			mFragmentManager.replaceFragment(CheckEmailSuccessFragment.class.getName(), bundle);
		} else if (type == TYPE_VERIFY_PHONE) {
			mActionBar.setTitle("验证手机");
			mFragmentManager.replaceFragment(VerifyPhoneFragment.class.getName(), bundle);
		}
	}

	public void switchFragment(int type) {
		// Overwrites the stored type so that the no-argument call selects the new flow.
		this.type = type;
		switchFragment();
	}

	@Override
	protected void onDestroy() {
		// Drops the parcelled user info before the activity is torn down.
		mUserInfo = null;
		super.onDestroy();
	}
}
