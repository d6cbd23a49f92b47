/*
 * Changes the logged-in user's password using an SMS code sent to the phone number stored in
 * UserInfoManager. Tapping the code button sends a code request. When it succeeds, a 60-second
 * countdown locks the button. Tapping OK checks the code and new password and sends an update
 * request. Both flows share one loading dialog field: each request shows the dialog, and its
 * listener's onComplete closes it. A successful update closes the activity, and onDetach cancels
 * the countdown.
 */
package com.valsaro.weshop.module.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.views.LoadingDialog;

/**
 * 修改密码界面
 */
public class ModifyPwdFragment extends BaseFragment {
    private EditText mEdtPwd;
    private Button mBtnOk;
    private EditText mEdtCode;
    private String mAuthCode;
    private String mPwd;
    private String mSession;
    private String mPhoneNum;
    Button mBtnCode;
    private GetAuthCodeRequest mGetAuthCodeRequest;
    LoadingDialog mProgressDialog;
    MyCount myCount;
    private UpdatePasswordRequest mUpdateRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_modify_pwd, container, false);
        // The phone number is read once, when the view is built. If it is empty, both getAuthCode
        // and updatePwd do nothing at all, with no message.
        mPhoneNum = UserInfoManager.getInstance().getUserInfo().mTelephone;
        initView();
        return mFragmentView;
    }

    private void initView() {
        mEdtPwd = (EditText) findViewById(R.id.edt_pwd);
        mBtnCode = (Button) findViewById(R.id.btn_code);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mEdtCode = (EditText) findViewById(R.id.edt_code);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePwd();
            }
        });
        mBtnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAuthCode();
            }
        });
    }

    /**
     * 获取验证码
     */
    final void getAuthCode() {
        if(!TextUtils.isEmpty(mPhoneNum)){
            // Allows one code request at a time. Taps while a request is still pending are
            // ignored.
            if (mGetAuthCodeRequest == null || mGetAuthCodeRequest.isFinished) {
                mGetAuthCodeRequest = new GetAuthCodeRequest().setKey("find_password").setTel(mPhoneNum);
                mGetAuthCodeRequest.setRequestListener(mGetAuthCodeRequestListener);
                addRequestToQueue(mGetAuthCodeRequest);
                // Closes any dialog still showing, because the new one replaces the shared
                // reference.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = new LoadingDialog(getActivity(), R.style.Dialog, R.string.toast_send_code);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        }
    }

    /**
     * 修改密码
     */
    final void updatePwd() {
        // Ignores OK taps while an update is still running.
        if (mUpdateRequest != null && !mUpdateRequest.isFinished){
            return;
        }
        mPwd = mEdtPwd.getText().toString();
        mAuthCode = mEdtCode.getText().toString();
        if(!TextUtils.isEmpty(mPhoneNum)){
            // Checks run in order: the code must not be empty, then the password must not be
            // empty, then its length must be 6 to 16 inclusive. For example, "abc12" (length 5)
            // shows password_error, a 16-character password is sent and a 17-character one is not.
            if (mAuthCode.length() == 0) {
                Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake);
                mEdtCode.startAnimation(shake);
                AppUtils.showToastRes(R.string.toast_empty_code);
            }  else if (mPwd.length() == 0) {
                Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake);
                mEdtPwd.startAnimation(shake);
                AppUtils.showToastRes(R.string.toast_empty_password);
            } else if (mPwd.length() < 6 || mPwd.length() > 16) {
                Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake);
                mEdtPwd.startAnimation(shake);
                AppUtils.showToastRes(R.string.password_error);
            } else {
                mUpdateRequest = new UpdatePasswordRequest();
                mUpdateRequest.setRequestListener(mForgetByPhoneListener);
                // The arguments go in the order phone, new password, code.
                mUpdateRequest.setTelPwdCode(mPhoneNum,mPwd,mAuthCode);
                addRequestToQueue(mUpdateRequest);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = new LoadingDialog(getActivity(), R.style.Dialog, R.string.update_password);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private ApiRequestListener<CommonData> mGetAuthCodeRequestListener = new ApiRequestListener<CommonData>() {

        @Override
        public void onComplete() {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }

        @Override
        public void onSuccess(CommonData results) {
            // The server message is shown whether or not the request succeeded.
            AppUtils.showToast(results.message);
            if (results.success) {
                // Cancels an earlier timer so that two timers do not both rewrite the button.
                if (myCount != null) {
                    myCount.cancel();
                }
                // Sixty seconds in one-second ticks. onTick disables the button and onFinish
                // enables it again.
                myCount = new MyCount(60000, 1000);
                myCount.start();
            }
        }

        @Override
        public void onError(Exception e) {
            // The response can arrive after the fragment has left its activity, so the error is
            // shown only while it is attached.
            if (getActivity() != null)
                ((BaseActivity)getActivity()).showExceptionMessage(e);
        }
    };

    private ApiRequestListener mForgetByPhoneListener = new ApiRequestListener<CommonData>() {

        @Override
        public void onComplete() {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }

        @Override
        public void onSuccess(CommonData data) {
            // On failure the form stays open with the server message, and the finished request
            // lets the user try again.
            if (data.success) {
                if (getActivity() != null) {
                    AppUtils.showToast("修改密码成功");
                    getActivity().finish();
                }
            } else {
                AppUtils.showToast(data.message);
            }
        }

        @Override
        public void onError(Exception e) {
            if (getActivity() != null)
                ((BaseActivity) getActivity()).handleException(e);
        }
    };

    /**
     * Inner countdown that updates mBtnCode on the fragment's behalf.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (mBtnCode != null) {
                mBtnCode.setEnabled(true);
                mBtnCode.setText(getString(R.string.get_code));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mBtnCode != null) {
                mBtnCode.setEnabled(false);
                // Integer division turns milliseconds into whole seconds. For example, 42500 ms
                // left shows "(42)..." followed by the get_code text.
                mBtnCode.setText("(" + millisUntilFinished / 1000 + ")..." + getString(R.string.get_code));
            }
        }
    }

    @Override
    public void onDetach() {
        // Stops ticks after detach, because onTick and onFinish call getString, which needs the
        // fragment to be attached.
        if (myCount != null){
            myCount.cancel();
        }
        super.onDetach();
    }
}
