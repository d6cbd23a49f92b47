/*
 * Runs the screen where a logged-in user binds and verifies an email address. The user is loaded
 * once in onCreate, and onActivityCreated uses it to choose between two modes: editing a new
 * address with a password, or re-sending for an address that is already bound. The button or the
 * Enter key sends a VerifyEmailRequest. On success the same button is rewired to open the mailbox
 * and to set queryUserInfo. The next onResume then refetches the user. The result either switches
 * the hosting BindActivity to its success fragment or shows a dialog that closes the activity.
 */
package com.valsaro.weshop.module.bind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.module.login.GetUserInfoRequest;
import com.valsaro.weshop.module.login.UserInfoModel;
import com.valsaro.weshop.module.webview.WebViewActivity;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.views.CustomAutoCompleteTextView;
import com.valsaro.weshop.views.LoadingDialog;

public class BindAndCheckEmailFragment extends BaseFragment{

	EditText mEdtEmail;
	Button mBtnForget;
	private View mPasswordInfo;
	private CustomAutoCompleteTextView mEdtPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		// This snapshot is read once and is not refreshed; doBindAndCheck later decides
		// placeholder handling from it, while getUserInfo reads the application-wide copy instead.
		userInfo = WeShopApplication.getApp().getUserInfo();
		if(userInfo == null) {
			AppUtils.showToast("您尚未登陆，请先登录");
			// finish() does not stop the rest of the lifecycle, so later callbacks still run with
			// a null userInfo and must check for it.
			getActivity().finish();
		}
	}

	LoadingDialog mProgressDialog;
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActionBar.setTitle("绑定并验证邮箱");
		// The password field sits inside ly_password_info, so hiding that container in
		// onActivityCreated also hides the password input.
		mFragmentView = inflater.inflate(R.layout.fragment_not_check_email, container, false);
		mEdtEmail = (EditText) mFragmentView.findViewById(R.id.edt_email);
		mPasswordInfo = mFragmentView.findViewById(R.id.ly_password_info);
		mBtnForget = (Button) mFragmentView.findViewById(R.id.zb_sendemail);
		mEdtPwd =  (CustomAutoCompleteTextView) mFragmentView.findViewById(R.id.et_login_password);
		return mFragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// the activity is already finishing when no user is logged in
		if (userInfo == null) {
			return;
		}
		// a placeholder address means no real email is bound yet, so the password is needed too
		if (!TextUtils.isEmpty(userInfo.mEmail) && !userInfo.mEmail.contains("@reg.placeholder")) {
			// Disabling the field keeps the typed text equal to the stored address, which the
			// mailbox link built in the success listener relies on.
			mEdtEmail.setText(userInfo.mEmail);
			mEdtEmail.setEnabled(false);
			mPasswordInfo.setVisibility(View.GONE);
			mActionBar.setTitle("验证邮箱");
		}

		mBtnForget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBindAndCheck();
			}
		});

		mEdtEmail.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only a non-empty email triggers a send, and returning true consumes the key. A
				// repeated Enter event is dropped by the in-flight check in doBindAndCheck.
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && mEdtEmail.isFocused() && mEdtEmail.getText().toString().length() > 0) {
					doBindAndCheck();
					return true;
				}
				return false;
			}
		});
	}

	private VerifyEmailRequest mVerifyRequest;

	private UserInfoModel userInfo;


	@Override
	public void onDetach() {
		// Ends unfinished verify and user-info requests so their listeners do not update views after detach.
		if (mVerifyRequest != null && !mVerifyRequest.isFinished) {
			mVerifyRequest.finish();
		}
		if (mGetUserInfoRequest != null && !mGetUserInfoRequest.isFinished) {
			mGetUserInfoRequest.finish();
		}
		super.onDetach();
	}
	
	final void doBindAndCheck() {
		// At most one verify request is in flight; taps while one is pending do nothing.
		if (mVerifyRequest == null || mVerifyRequest.isFinished) {
			String email = mEdtEmail.getText().toString();
			String pwd = mEdtPwd.getText().toString();
			// Checks run in order: empty email, malformed email, then an empty password, which is
			// checked only for placeholder accounts. For example, a placeholder account with a
			// valid address and a blank password shakes the password field instead of sending.
			if (email.length() == 0) {
				Animation mShakeAnim = AnimationUtils.loadAnimation(mApp, R.anim.shake);
				mEdtEmail.startAnimation(mShakeAnim);

				AppUtils.showToastRes(R.string.validate_email);
			} else if (!AppUtils.isEmail(email)) {
				Animation mShakeAnim = AnimationUtils.loadAnimation(mApp, R.anim.shake);
				mEdtEmail.startAnimation(mShakeAnim);
				AppUtils.showToastRes(R.string.regist_email);
			} else if (!TextUtils.isEmpty(userInfo.mEmail) && userInfo.mEmail.contains("@reg.placeholder") && pwd.length() == 0) {
				Animation mShakeAnim = AnimationUtils.loadAnimation(mApp, R.anim.shake);
				mEdtPwd.startAnimation(mShakeAnim);
				AppUtils.showToastRes(R.string.validate_password);
			} else {
				mVerifyRequest = new VerifyEmailRequest();
				// Email and password are attached only for placeholder accounts; a user with no
				// address sends the typed one. For a real bound address, the request goes out
				// without them.
				if (!TextUtils.isEmpty(userInfo.mEmail) && userInfo.mEmail.contains("@reg.placeholder")) {
					mVerifyRequest.setEmailAndPassword(email, pwd);
				} else if (TextUtils.isEmpty(userInfo.mEmail)) {
					mVerifyRequest.setEmail(email);
				}
				mVerifyRequest.setRequestListener(mForgetListener);
				addRequestToQueue(mVerifyRequest);
				// The button stays disabled with the sending label until one of mForgetListener's
				// callbacks re-enables it.
				mBtnForget.setEnabled(false);
				mBtnForget.setText("正在发送");
			}
		}
	}

	private ApiRequestListener<CommonData> mForgetListener = new ApiRequestListener<CommonData>() {
		
		@Override
		public void onComplete() {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}

		@Override
		public void onSuccess(final CommonData result) {
			// On success the click listener is replaced, so later taps open the mailbox instead of
			// sending another email.
			if(result.success) {
				mBtnForget.setEnabled(true);
				mBtnForget.setText("发送成功!去邮箱验证");
				mBtnForget.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(mEdtEmail.getEditableText().toString())) {
							String email = mEdtEmail.getEditableText().toString();
							String str = email.substring(email.indexOf('@') + 1);
							String url;
							if(str.contains("mail"))
								url = "http://" + str;
							else
								url = "http://mail." + str;
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.setData(Uri.parse(url));
							// If no installed app can handle the URL, the same URL opens in the
							// in-app WebViewActivity through its "url" extra.
							if(i.resolveActivity(getActivity().getPackageManager()) != null) {
								IntentUtils.startActivityAnimFromLeft(getActivity(), i);
							}else {
								i =new Intent(getActivity(), WebViewActivity.class);
								i.putExtra("url", url);
								IntentUtils.startActivityAnimFromLeft(getActivity(), i);
							}
							// From now on, each onResume refetches the user to see whether the
							// link in the email has been followed.
							queryUserInfo = true;
						}
					}
				});
			}else {
				mBtnForget.setEnabled(true);
				mBtnForget.setText("发送验证邮件");
				AppUtils.showToast(result.message);
			}
		}

		@Override
		public void onError(Exception e) {
			// The button is re-enabled so the user can retry, and the exception is passed to the
			// host, which is cast to BaseActivity.
			mBtnForget.setEnabled(true);
			((BaseActivity)getActivity()).handleException(e);
		}
	};

	private GetUserInfoRequest mGetUserInfoRequest;
	boolean queryUserInfo = false;
	@Override
	public void onResume() {
		super.onResume();
		if(queryUserInfo) {
			getUserInfo();
		}
	}

	private void getUserInfo() {
		// Only one user-info request runs at a time, so resuming again while one is pending starts
		// nothing new.
		if (mGetUserInfoRequest == null || mGetUserInfoRequest.isFinished) {
			mGetUserInfoRequest = new GetUserInfoRequest();
			mGetUserInfoRequest.setRequestListener(new ApiRequestListener<UserInfoModel>() {

				@Override
				public void onComplete() {
					// This reads the application-wide user info, which onSuccess replaces when a
					// model arrives, rather than the fragment's own snapshot.
					if(WeShopApplication.getApp().getUserInfo().mMultiSign != null && WeShopApplication.getApp().getUserInfo().mMultiSign.mEmailVerified) {
						((BindActivity)getActivity()).switchFragment(BindActivity.TYPE_CHECK_EMAIL_SUCCESS);
					}else {
						new AlertDialog.Builder(getActivity())
								.setTitle("提示")
								.setMessage("您还未成功验证邮箱, 为了您的账户安全，请尽快验证邮箱！")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The activity may already be gone when the dialog is
										// confirmed, so it is null-checked before finishing.
										if(getActivity() != null) {
											getActivity().finish();
										}
									}
								})
								.show();
					}
				}

				@Override
				public void onSuccess(UserInfoModel model) {
					if(model != null) {
						// A null model keeps the previously stored user info.
						WeShopApplication.getApp().setUserInfo(model);
					}
				}

				@Override
				public void onError(Exception e) {
				}
			});
			addRequestToQueue(mGetUserInfoRequest);
		}
	}
}
