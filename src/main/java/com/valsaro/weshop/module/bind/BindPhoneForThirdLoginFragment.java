/*
 * Runs the phone-binding screen shown after a third-party login. The user enters a number,
 * requests an SMS code, then submits the number and code together with the token from the fragment
 * arguments. Click listeners in this package read and check the fields, then call sendAuthCode or
 * bindPhone. Response listeners close the shared progress dialog and restart the countdown.
 * onResume rebuilds a pending countdown from preferences, and onDetach stops the timer and both
 * requests.
 */
package com.valsaro.weshop.module.bind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.module.login.UserInfoModel;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.utils.ShareImageInfo;
import com.valsaro.weshop.views.LoadingDialog;

import java.util.regex.Pattern;

public class BindPhoneForThirdLoginFragment extends BaseFragment {

	EditText mEdtPhoneNum;
	Button mGetCode;
	EditText mEdtInputCode;
	private Button mSubmit;

	String mPhoneNum;
	String mInputCode;
	UserInfoModel mBeibeiUserInfo;

	ThirdLoginMyCount myCount;

	// 判断code的正则
	private final String CODE_RE = "\\d+";
	/**
	 * The submit listener matches the whole input against this pattern, so only one or more digits
	 * pass and an empty code fails.
	 */
	final Pattern CODE_PT = Pattern.compile(CODE_RE);

	private GetAuthCodeRequest mSendAuthCodeRequest;
	private BindPhoneRequest mBindPhoneRequest;
	LoadingDialog mProgressDialog;
	private String mToken;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(R.string.bind_phone);
		// This default countdown is replaced in onResume when saved auth-code info exists, and
		// again after each successful send.
		myCount = new ThirdLoginMyCount(this, 60000, 1000);
		// The arguments must carry a "token" string; if the fragment was created without
		// arguments, getArguments() is null and this line throws.
		mToken = getArguments().getString("token");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_bind_phone, container, false);

		mEdtPhoneNum = (EditText) mFragmentView.findViewById(R.id.edt_phone);
		
		mGetCode = (Button) mFragmentView.findViewById(R.id.btn_get_code);
		mEdtInputCode = (EditText) mFragmentView.findViewById(R.id.edt_code);
		mSubmit = (Button) mFragmentView.findViewById(R.id.btn_submit);

		return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mGetCode.setOnClickListener(new ThirdLoginGetCodeClickListener(this));
		mSubmit.setOnClickListener(new ThirdLoginSubmitClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		ShareImageInfo authInfo = PreferenceUtils.getAvailableAuthCode(getActivity());

		// When saved auth-code info comes back, its url is used as the phone number and its
		// timestamp as the end time of the countdown in milliseconds.
		if (authInfo != null) {
			mPhoneNum = authInfo.url;
			mGetCode.setEnabled(false);
			long remain = authInfo.timestamp - System.currentTimeMillis();
			mEdtPhoneNum.setText(mPhoneNum);
			// The remaining milliseconds are shown as whole seconds, for example 42500 ms gives
			// "(42)..." before the button text.
			mGetCode.setText("(" + remain / 1000 + ")..." + getString(R.string.get_code_2));

			// The timer made in onCreate or on an earlier resume is cancelled first, so it does
			// not run next to its replacement.
			if (myCount != null) {
				myCount.cancel();
			}
			myCount = new ThirdLoginMyCount(this, remain, 1000);
			myCount.start();
		}
	}

	final void sendAuthCode() {

		// A new request is built only when none exists or the last one is finished, so repeated
		// taps while a request is pending do nothing.
		if (mSendAuthCodeRequest == null || mSendAuthCodeRequest.isFinished) {
			mSendAuthCodeRequest = new GetAuthCodeRequest().setKey("bind_phone");
			mSendAuthCodeRequest.setRequestListener(mSendAuthCodeRequestListener);
			// mPhoneNum must already hold the checked number; the get-code listener sets it from
			// the input field before calling.
			mSendAuthCodeRequest.setTel(mPhoneNum);
			mApp.getRequestQueue().add(mSendAuthCodeRequest);

			// Any dialog still open is dismissed before the reference is replaced; the send
			// listener later dismisses and clears it.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = new LoadingDialog(getActivity(), R.style.LoadingDialog, R.string.dialog_sendcode_message);
			// The dialog cannot be cancelled, so the screen stays blocked until a response
			// arrives.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	final void bindPhone() {

		// This uses the same guard as sendAuthCode, so only one bind request is pending at a time.
		if (mBindPhoneRequest == null || mBindPhoneRequest.isFinished) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = new LoadingDialog(getActivity(), R.style.LoadingDialog, R.string.dialog_submit_message);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

			mBindPhoneRequest = new BindPhoneRequest();
			mBindPhoneRequest.setTarget(CommonData.class).setSupportCache(false)
					.setRequestListener(mBindPhoneRequestListener);
			// The submit listener sets mPhoneNum and mInputCode just before calling, after both
			// pass validation.
			mBindPhoneRequest.setPhoneAndCode(mPhoneNum, mInputCode).setToken(mToken);
			mApp.getRequestQueue().add(mBindPhoneRequest);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// The countdown and both requests hold references back to this fragment through their
		// listeners, so they are stopped before it detaches.
		if (myCount != null) {
			myCount.cancel();
			myCount = null;
		}
		if (mSendAuthCodeRequest != null) {
			mSendAuthCodeRequest.finish();
		}
		if(mBindPhoneRequest != null)
		{
			mBindPhoneRequest.finish();
		}
		super.onDetach();
	}

	/**
	 * Field initialisers create both listeners with this fragment, so they exist before any
	 * request is sent.
	 */
	private ApiRequestListener<CommonData> mSendAuthCodeRequestListener = new ThirdLoginSendAuthCodeListener(this);
	private ApiRequestListener mBindPhoneRequestListener = new ThirdLoginBindPhoneListener(this);
}
