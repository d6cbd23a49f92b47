/*
 * Runs the SMS-code step of real-name authentication: it shows the signed-in user's masked phone
 * number, requests a code for that number, and submits the typed code for checking. A tap on the
 * code label sends a GetAuthCodeRequest under a loading dialog, and a successful reply starts a
 * 60-second MyCount timer that disables the label, counts down on it and then enables it again.
 * The submit button sends a SecurityVerifyPhoneRequest with the typed code, and a successful reply
 * makes the hosting RealNameAuthenticationActivity move to the ID-card step. Each request field
 * also acts as a guard, so only one request of each kind runs at a time.
 */
package com.valsaro.weshop.module.setting;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.module.login.GetAuthCodeRequest;
import com.valsaro.weshop.module.login.UserInfoModel;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.views.LoadingDialog;

public class RealNameAuthCodeFragment extends BaseFragment {
    TextView tvAuthCode;
    UserInfoModel mBeibeiUserInfo;
    /**
     * Current countdown. It is replaced on each successful code request and cancelled in onDetach.
     */
    MyCount myCount;
    private Button btSubmitAuth;
    /**
     * Loading dialog shown while a code request runs. The code listener's onComplete dismisses it
     * and sets it back to null.
     */
    LoadingDialog mProgressDialog;
    private GetAuthCodeRequest mGetAuthCodeRequest;
    private SecurityVerifyPhoneRequest mVerifyRequest;
    private EditText mEtCode;
	private TextView tvAuthCodePhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auth_code, container, false);
        tvAuthCode = (TextView) rootView.findViewById(R.id.tv_auth_code);
        btSubmitAuth = (Button) rootView.findViewById(R.id.bt_submit_auth);
        tvAuthCodePhone = (TextView) rootView.findViewById(R.id.auth_code_phone);
        mEtCode = (EditText) rootView.findViewById(R.id.et_code);

        mBeibeiUserInfo = mApp.getUserInfo();
        if (mBeibeiUserInfo != null) {
            // Keeps the first three characters and the characters at indexes 7 to 10. An
            // 11-character value such as 12345678901 shows as 123****8901. substring needs
            // mTelephone to be non-null and at least 11 characters long.
            @SuppressWarnings("ConstantConditions")
            String phoneNumber = mBeibeiUserInfo.mTelephone.substring(0, 3)
                    + "****" + mBeibeiUserInfo.mTelephone.substring(7, 11);
            tvAuthCodePhone.setText(String.format(getResources().getString(
                    R.string.auth_code_phone), phoneNumber));
        }

        tvAuthCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without loaded user info there is no number to send a code to, so the tap does
                // nothing.
                if (mBeibeiUserInfo != null) {
                    getAuthCode(mBeibeiUserInfo.mTelephone);
                }
            }
        });
        btSubmitAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOlderPhone();
            }
        });
        return rootView;
    }

    /**
     * 验证手机号
     */
    final void verifyOlderPhone() {
        // A tap while an earlier verify request is unfinished is ignored, so repeated taps send
        // only one request.
        if (mVerifyRequest == null
                || mVerifyRequest.isFinished) {
            String value = mEtCode.getText().toString();
            // An empty field shakes the input and shows a hint instead of sending. The text is not
            // trimmed, so input made only of spaces is still sent.
            if (value.length() == 0) {
                Animation shake = AnimationUtils.loadAnimation(mApp,
                        R.anim.shake);
                mEtCode.startAnimation(shake);
                AppUtils.showToastRes(R.string.account_modify_verify_code_hint);
            } else {
                mVerifyRequest = new SecurityVerifyPhoneRequest();
                mVerifyRequest.setAuthCode(value);
                mVerifyRequest.setRequestListener(mVerifyListener);
                mApp.getRequestQueue().add(mVerifyRequest);
            }
        }
    }

    /**
     * 获取验证码
     */
    final void getAuthCode(String phoneNum) {
        // Same guard as verification: a new code request goes out only when none is pending.
        if (mGetAuthCodeRequest == null
                || mGetAuthCodeRequest.isFinished) {
            mGetAuthCodeRequest = new GetAuthCodeRequest()
                    .setKey("change_phone_verify").setTel(phoneNum);
            mGetAuthCodeRequest
                    .setRequestListener(mGetAuthCodeRequestListener);
            addRequestToQueue(mGetAuthCodeRequest, true);
            // Any dialog still showing is dismissed before the field is overwritten, so no dialog
            // is left on screen without a reference.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new LoadingDialog(getActivity(), R.style.dialog,
                    R.string.toast_msg_code_get);
            // The dialog cannot be cancelled by the user. It stays until
            // mGetAuthCodeRequestListener.onComplete dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    // Check verify phone
    private ApiRequestListener mVerifyListener = new ApiRequestListener<CommonData>() {
        @Override
        public void onSuccess(final CommonData data) {
            if (data.success) {
                // The reply can arrive after the fragment has left its activity, so the step
                // switch is skipped in that case.
                if (getActivity() != null) {
                    ((RealNameAuthenticationActivity) getActivity()).switchFragment(RealNameAuthenticationActivity.REAL_NAME_AUTH_ID_CARD, null);
                }
            } else {
                AppUtils.showToast(data.message);
            }
        }

        @Override
        public void onError(Exception e) {
            if (getActivity() != null) {
                ((RealNameAuthenticationActivity) getActivity()).handleException(e);
            }
        }

        @Override
        public void onComplete() {
        }
    };

    private ApiRequestListener<CommonData> mGetAuthCodeRequestListener = new ApiRequestListener<CommonData>() {
        @Override
        public void onSuccess(CommonData data) {
            // The server message is shown whether the request succeeded or not.
            AppUtils.showToast(data.message);
            if (data.success) {
                // Any running timer is cancelled first, so two timers never write to the same
                // label.
                if (myCount != null) {
                    myCount.cancel();
                }
                // The timer runs for 60000 ms in total and ticks every 1000 ms.
                myCount = new MyCount(RealNameAuthCodeFragment.this, 1000 * 60, 1000);
                myCount.start();
            }
        }

        @Override
        public void onError(Exception e) {
            ((BaseActivity)getActivity()).handleException(e);
        }

        @Override
        public void onComplete() {
            if (null != mProgressDialog) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling stops the timer from updating this fragment's label after the fragment leaves
        // its activity.
        if (myCount != null) {
            myCount.cancel();
        }
    }

    /**
     * Countdown that keeps a reference to the fragment and drives its code label. While running,
     * the label is disabled, pressed and counting down. On finish, the label is enabled again and
     * shows the resend text in red.
     */
    static class MyCount extends CountDownTimer {

        public MyCount(RealNameAuthCodeFragment fragment, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.fragment = fragment;
        }
        final RealNameAuthCodeFragment fragment;

        @Override
        public void onFinish() {
            if (fragment.tvAuthCode != null) {
                fragment.tvAuthCode.setEnabled(true);
                fragment.tvAuthCode.setText(fragment.getString(R.string.auth_code_again));
                fragment.tvAuthCode.setTextColor(fragment.getResources().getColor(
                        R.color.text_red));
                fragment.tvAuthCode.setPressed(false);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (fragment.tvAuthCode != null) {
                fragment.tvAuthCode.setEnabled(false);
                // For example, 42000 ms left shows "(42)..." followed by the resend text. Integer
                // division drops the leftover milliseconds.
                fragment.tvAuthCode.setText("("
                        + millisUntilFinished / 1000 + ")..."  +fragment. getString(R.string.auth_code_again));
                fragment.tvAuthCode.setTextColor(fragment.getResources().getColor(
                        R.color.summary));
                fragment.tvAuthCode.setPressed(true);
            }
        }

    }
}
