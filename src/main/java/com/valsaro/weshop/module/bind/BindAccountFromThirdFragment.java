/*
 * Lets a user who signed in through a third-party service bind that session to an existing app
 * account. onCreate reads the token from the fragment arguments. The bind button checks the
 * account and password, and bind() queues a QuickJionRequest carrying the token and credentials
 * while a non-cancelable loading dialog is shown. The listener dismisses the dialog on completion,
 * and on success it stores the returned session string, remembers the account, marks the app
 * logged in and finishes the host activity with RESULT_OK. Detaching finishes any outstanding
 * request, and the menu item switches the host BindActivity to the no-account flow.
 */
package com.valsaro.weshop.module.bind;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.views.CustomAutoCompleteTextView;
import com.valsaro.weshop.views.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 第三方登录并已经有APP账号,绑定APP账号
 * 
 * 
 */
public class BindAccountFromThirdFragment extends BaseFragment {

	private QuickJionRequest mQuickJoinRequest;
	private Button mBind;
	CustomAutoCompleteTextView mAccount;
	CustomAutoCompleteTextView mPwd;
	private String mToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		// Requires arguments to be set; BindActivity puts the token into the bundle for
		// TYPE_BIND_EXISTED_ACCOUNT before showing this fragment.
		mToken = bundle.getString(BindActivity.BUNDLE_PARAM_TOKEN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_bind_account_from_third, container, false);
		mAccount = (CustomAutoCompleteTextView) mFragmentView.findViewById(R.id.auto_account);
		mPwd = (CustomAutoCompleteTextView) mFragmentView.findViewById(R.id.auto_pwd);
		mBind = (Button) mFragmentView.findViewById(R.id.btn_enter);
		return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// The listener is attached here because onCreateView has already run, so mBind and both
		// text views are assigned by now.
		mBind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Check order: a recognised email or phone with a password goes to bind();
				// otherwise an empty account is reported first, then an empty password, then a
				// generic invalid-input message.
				String account = mAccount.getText().toString();
				String pwd = mPwd.getText().toString();
				boolean isEmail = AppUtils.isEmail(account);
				boolean isPhone = AppUtils.isPhone(account);

				// Example: account "abc" with password "x" is neither email nor phone and neither
				// field is empty, so it reaches the final branch and shakes the password field.
				if ((isEmail || isPhone) && pwd.length() > 0) {
					bind();
				} else if (account.length() == 0) {
					Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake);
					mAccount.startAnimation(shake);
					AppUtils.showToastRes(R.string.input_email_or_phone);
				} else if (pwd.length() == 0) {
					Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake);
					mPwd.startAnimation(shake);
					AppUtils.showToastRes(R.string.input_pwd);
				} else {
					Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake);
					mPwd.startAnimation(shake);
					AppUtils.showToastRes(R.string.valid_input);
				}
			}
		});

	}

	/**
	 * 绑定快捷登录
	 */
	final void bind() {
		// Allows one request in flight: a new one is built only when none exists or the previous
		// one has finished, so repeat taps while a request is pending do nothing.
		if (mQuickJoinRequest == null || mQuickJoinRequest.isFinished) {
			mQuickJoinRequest = new QuickJionRequest().setToken(mToken)
					.setBindType("bind_exist_account").setOldAccountPassport(mAccount.getText().toString(), mPwd.getText().toString());
			mQuickJoinRequest.setRequestListener(mQuickJoinListener);
			addRequestToQueue(mQuickJoinRequest);
			// Dismisses any leftover dialog before the field is overwritten, so it does not stay
			// on screen without a reference.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = new LoadingDialog(getActivity(), R.style.mb_dialog, R.string.tip_waiting);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	LoadingDialog mProgressDialog;
	private ApiRequestListener<CommonData> mQuickJoinListener = new ApiRequestListener<CommonData>() {

		@Override
		public void onComplete() {
			// Clearing the field lets the next bind() start from a fresh dialog.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}

		@Override
		public void onSuccess(CommonData data) {
			if (!data.success) {
				AppUtils.showToast(data.message);
			} else {
				MobclickAgent.onEvent(getActivity(), "kNewBindPhone");
				// On success data.data holds the session string, saved under this preference key.
				PreferenceUtils.setString(mApp, "beibei_pref_session", data.data);
				// The account text is recorded through addEmail even when it was accepted as a
				// phone number.
				PreferenceUtils.addEmail(mApp, mAccount.getText().toString());
				mApp.setLoggedIn(true);
				// The response can arrive after the fragment has detached; preferences and login
				// state still update through mApp, but the toast and finish need a live activity.
				if (getActivity() != null) {
					AppUtils.showToast("绑定成功");
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
		}

		@Override
		public void onError(Exception e) {
			// Errors are passed to the host's handler only while an activity is attached.
			if (getActivity() != null) {
				((BaseActivity) getActivity()).handleException(e);
			}
		};
	};

	@Override
	public void onDetach() {
		super.onDetach();
		// Ends the outstanding request when the fragment leaves its activity.
		if (mQuickJoinRequest != null) {
			mQuickJoinRequest.finish();
		}
	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first removes items added by the activity or other fragments, so only the
		// register item is shown.
		menu.clear();
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.new_user_register).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		// The register item was added with id 1, which equals Menu.FIRST.
		case Menu.FIRST:
			((BindActivity) getActivity()).switchFragment(BindActivity.TYPE_BIND_NO_ACCOUNT);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
