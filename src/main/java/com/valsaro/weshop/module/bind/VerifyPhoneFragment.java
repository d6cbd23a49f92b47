/*
 * Lets the user verify the phone number already on their account. It shows the number from the
 * cached user info, requests a code, then submits it for verification. The click listener and both
 * response listeners keep a back-reference and read or write this fragment's package fields. Each
 * request is guarded so only one of its kind is in flight, and detaching cancels the resend
 * countdown.
 */
package com.valsaro.weshop.module.bind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.module.login.UserInfoModel;
import com.valsaro.weshop.net.manager.MyCountTimer;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.views.LoadingDialog;

public class VerifyPhoneFragment extends BaseFragment {
    Button btnSend;
    private Button btnVerify;
    EditText etCode;
    /**
     * Set by GetAuthCodeListener after a successful send, and cancelled in onDetach.
     */
    MyCountTimer countTimer;
    private TextView tvTip;
    /**
     * Loaded in onCreate. VerifyCodeListener sets its telephone-verified flag and saves it back.
     */
    UserInfoModel userInfo;
    private com.valsaro.weshop.module.login.GetAuthCodeRequest getAuthCodeRequest;
    private VerifyPhoneRequest verifyPhoneRequest;
    /**
     * Shared by both requests and replaced each time one starts. The listeners dismiss whichever
     * dialog is current in onComplete.
     */
    LoadingDialog mProgressDialog;

    private ApiRequestListener<CommonData> verifyCodeRequestListener;
    private ApiRequestListener<CommonData> getAuthCodeRequestListener;
    private View.OnClickListener onClickListener = new VerifyPhoneClickListener(this);

    /**
     * The listeners are built here, so they exist before any request is sent.
     */
    public VerifyPhoneFragment() {
        verifyCodeRequestListener = new VerifyCodeListener(this);
        getAuthCodeRequestListener = new GetAuthCodeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which reads userInfo.mTelephone for the tip text.
        userInfo = WeShopApplication.getApp().getUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fg_verify_phone, null);
        tvTip = (TextView) rootView.findViewById(R.id.tv_tip_and_countdown);
        // Relies on onCreate having loaded userInfo.
        tvTip.setText(getString(R.string.weshop_bind_verify_tip, userInfo.mTelephone));

        etCode = (EditText) rootView.findViewById(R.id.et_code);
        btnSend = (Button) rootView.findViewById(R.id.btn_send_verify_code);
        btnVerify = (Button) rootView.findViewById(R.id.btn_verify);

        btnSend.setOnClickListener(onClickListener);
        btnVerify.setOnClickListener(onClickListener);
        return rootView;
    }

    final void getAuthCode() {
        // A new request is built only when none exists yet or the last one is finished, so taps
        // while a send is in flight do nothing. The key "verify_phone" is sent with it.
        if (getAuthCodeRequest == null || getAuthCodeRequest.isFinished) {
        	getAuthCodeRequest = new com.valsaro.weshop.module.login.GetAuthCodeRequest().setKey("verify_phone");
        	getAuthCodeRequest.setRequestListener(getAuthCodeRequestListener);
	        addRequestToQueue(getAuthCodeRequest);
	        mProgressDialog = new LoadingDialog(getActivity(), R.style.MyDialog, R.string.get_verify_code);
	        // The non-cancelable dialog blocks input until the listener's onComplete dismisses it.
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
        }
    }

    final void verifyCode(String code) {
        // Uses the same guard as getAuthCode, so repeated taps on verify send only one request at
        // a time.
        if (verifyPhoneRequest == null || verifyPhoneRequest.isFinished) {
            verifyPhoneRequest =  new VerifyPhoneRequest(code);
            verifyPhoneRequest.setRequestListener(verifyCodeRequestListener);
            addRequestToQueue(verifyPhoneRequest);
            mProgressDialog = new LoadingDialog(getActivity(), R.style.MyDialog, R.string.verifying_phone);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the countdown from updating btnSend after the fragment has left its activity.
        if (countTimer != null) {
            countTimer.cancel();
        }
    }
}
