/*
 * Runs the phone-binding screen for a user's account. The user enters a number, requests an SMS
 * code, then submits both to update the user's phone. Listeners in this package handle taps, focus
 * changes on the phone field and request responses, and share the fragment's fields and progress
 * dialog. onResume restores a pending countdown saved in preferences, and onDetach stops the timer
 * and both requests.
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

public class BindPhoneFragment extends BaseFragment {

	EditText mEdtPhoneNum;
	Button mGetCode;
	EditText mEdtInputCode;
	private Button mSubmit;

	String mPhoneNum;
	String mInputCode;
	UserInfoModel mBeibeiUserInfo;

	BindPhoneMyCount myCount;

	// 判断code的正则
	private final String CODE_RE = "\\d+";
	/**
	 * The submit listener requires the whole code to be one or more digits, so an empty string is
	 * rejected.
	 */
	final Pattern CODE_PT = Pattern.compile(CODE_RE);

	private GetAuthCodeRequest mSendAuthCodeRequest;
	private UpdUserPhoneRequest mUpdateTelRequest;
	LoadingDialog mProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(R.string.bind_phone);
		// This starting countdown is replaced in onResume when saved auth-code info exists, and
		// after each successful send.
		myCount = new BindPhoneMyCount(this, 60000, 1000);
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
		mGetCode.setOnClickListener(new BindPhoneGetCodeClickListener(this));
		mEdtPhoneNum.setOnFocusChangeListener(new BindPhoneFocusChangeListener(this));
		mSubmit.setOnClickListener(new BindPhoneSubmitClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		ShareImageInfo authInfo = PreferenceUtils.getAvailableAuthCode(getActivity());

		// The saved info's url becomes the phone number and its timestamp the countdown end in
		// milliseconds; the get-code button stays disabled meanwhile.
		if (authInfo != null)
		{
			mPhoneNum = authInfo.url;
			mGetCode.setEnabled(false);
			long remain = authInfo.timestamp - System.currentTimeMillis();
			mEdtPhoneNum.setText(mPhoneNum);
			// The remaining milliseconds are shown as whole seconds, for example 42500 ms gives
			// "(42)...".
			mGetCode.setText("(" + remain / 1000 + ")..." + getString(R.string.get_code_2));

			// The timer from onCreate or an earlier resume is cancelled before replacement, so
			// only the new one keeps running.
			if (myCount != null)
			{
				myCount.cancel();
			}
			myCount = new BindPhoneMyCount(this, remain, 1000);
			myCount.start();
		}
	}

	final void sendAuthCode()
	{

		// A request is sent only if none exists or the previous one is finished, so taps during a
		// pending send are ignored.
		if (mSendAuthCodeRequest == null || mSendAuthCodeRequest.isFinished)
		{
			mSendAuthCodeRequest = new GetAuthCodeRequest().setKey("bind_phone");
			mSendAuthCodeRequest.setRequestListener(mSendAuthCodeRequestListener);
			// mPhoneNum is set by the get-code listener from the input field and checked by
			// AppUtils.isNumber before this runs.
			mSendAuthCodeRequest.setTel(mPhoneNum);
			mApp.getRequestQueue().add(mSendAuthCodeRequest);

			// Any open dialog is dismissed before the reference is overwritten; the send listener
			// later dismisses it and sets it to null.
			if (mProgressDialog != null)
			{
				mProgressDialog.dismiss();
			}
			mProgressDialog = new LoadingDialog(getActivity(), R.style.LoadingDialog, R.string.dialog_sendcode_message);
			// The dialog cannot be cancelled, so the user waits for the server's answer.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	final void bindPhone()
	{

		// A new update request is built only when no previous one is pending, which prevents
		// duplicate submits.
		if (mUpdateTelRequest == null || mUpdateTelRequest.isFinished)
		{
			if (mProgressDialog != null)
			{
				mProgressDialog.dismiss();
			}
			mProgressDialog = new LoadingDialog(getActivity(), R.style.LoadingDialog, R.string.dialog_submit_message);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

			mUpdateTelRequest = new UpdUserPhoneRequest();
			mUpdateTelRequest.setTarget(CommonData.class).setSupportCache(false)
					.setRequestListener(mUpdateTelRequestListener);
			// The submit listener fills the number and code from the fields just before calling,
			// after both pass their checks.
			mUpdateTelRequest.setTelephone(mPhoneNum).setCode(mInputCode);
			mApp.getRequestQueue().add(mUpdateTelRequest);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// Each listener holds this fragment, so the timer and both requests are stopped before the
		// fragment leaves its activity.
		if (myCount != null)
		{
			myCount.cancel();
			myCount = null;
		}
		if (mSendAuthCodeRequest != null)
		{
			mSendAuthCodeRequest.finish();
		}
		if(mUpdateTelRequest != null)
		{
			mUpdateTelRequest.finish();
		}
		super.onDetach();
	}

	/**
	 * Both listeners are created during field initialisation, so they exist before sendAuthCode or
	 * bindPhone can run.
	 */
	private ApiRequestListener<CommonData> mSendAuthCodeRequestListener = new BindPhoneSendAuthCodeListener(
			this);
	private ApiRequestListener mUpdateTelRequestListener = new BindPhoneUpdateTelListener(this);
}
