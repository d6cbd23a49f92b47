/*
 * Lets a user reset a password by phone: one button asks for an SMS verification code, another
 * submits the phone, code and new password. Each button's listener calls getAuthCode or updatePwd,
 * which check input, queue a request and show a non-cancelable LoadingDialog. The matching request
 * listener later dismisses that dialog through mProgressDialog, then starts the MyCount countdown
 * or finishes the activity. myCount, mBtnCode and mProgressDialog are package-private so those
 * helper classes can reach them.
 */
package com.valsaro.weshop.module.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.views.CustomAutoCompleteTextView;
import com.valsaro.weshop.views.LoadingDialog;

/**
 * 忘记密码
 */
public class ForgetByPhoneFragment extends BaseFragment{

    private String mPhoneNum;

    private String mPwd;

    private String mAuthCode;

    private String mSession;

    private EditText mEdtPwd;

    private CustomAutoCompleteTextView mEdtUserName;

    private EditText mEdtCode;

    private Button mBtnOk;

    /**
     * Kept so that a tap is ignored while the previous code request is unfinished.
     */
    private GetAuthCodeRequest mGetAuthCodeRequest;

    private UpdatePasswordRequest mUpdateRequest;

    /**
     * Listener objects are created once per fragment and reused for every request.
     */
    private ApiRequestListener<CommonData> mGetAuthCodeRequestListener = new AuthCodeRequestListener(this);

    private ApiRequestListener mForgetByPhoneListener = new ResetPasswordRequestListener(this);

    /**
     * Countdown that disables mBtnCode after a code is sent; it is cancelled in onDetach so its
     * ticks stop once the fragment leaves its activity.
     */
    MyCount myCount;

    Button mBtnCode;

    /**
     * Shared with both request listeners, which dismiss it and set it to null in onComplete.
     */
    LoadingDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_forget_by_phone_2, container, false);
        initView();
        return mFragmentView;
    }

    private void initView() {
        mEdtUserName = (CustomAutoCompleteTextView) findViewById(R.id.edt_forget_mobile);
        mEdtPwd = (EditText) findViewById(R.id.edt_forget_pwd_2);
        mBtnCode = (Button) findViewById(R.id.btn_forget_get_code_2);
        mBtnOk = (Button) findViewById(R.id.btn_forget_pwd_ok);
        mEdtCode = (EditText) findViewById(R.id.edt_forget_input_code);
        mBtnOk.setOnClickListener(new ResetPasswordClickListener(this));
        mBtnCode.setOnClickListener(new AuthCodeClickListener(this));
    }

    /**
     * Reads the phone number with whitespace trimmed. Empty input shakes the field and shows a
     * hint without sending anything. A request goes out only when none exists or the last one has
     * finished, so repeated taps during a pending send do nothing. Any earlier dialog is dismissed
     * before the new one replaces it, so only one stays on screen.
     */
    final void getAuthCode() {
        mPhoneNum = mEdtUserName.getText().toString().trim();
        if (TextUtils.isEmpty(mPhoneNum)) {
            Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake_anim);
            mEdtUserName.startAnimation(shake);
            AppUtils.showToastRes(R.string.input_phone_num);
            return;
        }
        if (mGetAuthCodeRequest == null || mGetAuthCodeRequest.isFinished) {
            mGetAuthCodeRequest = new GetAuthCodeRequest()
                    .setKey("find_password")
                    .setTel(mPhoneNum);
            mGetAuthCodeRequest.setRequestListener(this.mGetAuthCodeRequestListener);
            addRequestToQueue(mGetAuthCodeRequest);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new LoadingDialog(getActivity(), R.style.new_circle_progress, R.string.sending_code);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    final void updatePwd() {

        // The guard is checked before the fields are read, so while a reset is pending a tap
        // neither validates the form nor shows errors.
        if (mUpdateRequest == null || mUpdateRequest.isFinished) {
            mPhoneNum = mEdtUserName.getText().toString().trim();
            mPwd = mEdtPwd.getText().toString();
            mAuthCode = mEdtCode.getText().toString();
            // The phone must be non-empty and accepted by AppUtils.isNumber.
            if (mPhoneNum.length() == 0 || !AppUtils.isNumber(mPhoneNum)) {
                Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake_anim);
                mEdtUserName.startAnimation(shake);
                AppUtils.showToastRes(R.string.check_phone_num);
                return;
            }
            if (TextUtils.isEmpty(mPhoneNum)) {
                Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake_anim);
                mEdtUserName.startAnimation(shake);
                AppUtils.showToastRes(R.string.input_phone_num);
                return;
            }
            // Checks run in the order phone, code, password, so only the first failing field
            // shakes and gets a message.
            if (mAuthCode.length() == 0) {
                Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake_anim);
                mEdtCode.startAnimation(shake);
                AppUtils.showToastRes(R.string.input_auth_code);
                return;
            }
            if (mPwd.length() == 0) {
                Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake_anim);
                mEdtPwd.startAnimation(shake);
                AppUtils.showToastRes(R.string.pwd_hint);
                return;
            }
            // The password is not trimmed, so spaces count toward its length: 5 chars fails, 6 to
            // 16 pass, 17 fails.
            if (mPwd.length() < 6 || mPwd.length() > 16) {
                Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake_anim);
                mEdtPwd.startAnimation(shake);
                AppUtils.showToastRes(R.string.pwd_length_error);
                return;
            }
            // A new request object is built for each submit, carrying the three values just read.
            mUpdateRequest = new UpdatePasswordRequest();
            mUpdateRequest.setRequestListener(mForgetByPhoneListener);
            mUpdateRequest.setTelPwdCode(mPhoneNum, mPwd, mAuthCode);
            addRequestToQueue(mUpdateRequest);

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new LoadingDialog(getActivity(), R.style.new_circle_progress, R.string.update_password);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Stops the countdown so it no longer updates the button after the fragment detaches.
        if (myCount != null) {
            myCount.cancel();
        }
        super.onDetach();
    }
}
