/*
 * Runs the phone-number registration screen: the user requests a verification code, then submits
 * phone, password and code. The code button validates the number and queues a GetAuthCodeRequest.
 * Its listener either starts a 60-second countdown on the button or, when the server's data names
 * an image check code, switches to picture mode, where the code comes from a tappable image.
 * Register validates the fields locally, hands off to UserInfoManager and shows a loading dialog.
 * The outcome arrives as a StatusMessage on the EventBus. mProgressDialog is shared state:
 * non-null means this fragment is waiting on a request.
 */
package com.valsaro.weshop.module.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.event.StatusMessage;
import com.valsaro.weshop.module.webview.WebViewActivity;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.views.CustomAutoCompleteTextView;
import com.valsaro.weshop.views.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Length the typed text must reach before the watcher unlocks the code button; the code-button
     * click itself does not check length.
     */
    public static final int COUNT_OF_PHONENUMBER = 11;
    private EditText mEdtPwd;
    private Button mBtnRegister;
    private TextView mTvLaw;
    /**
     * Loading dialog for the request in flight; onEventMainThread uses its being non-null to
     * decide whether to show a failure message.
     */
    LoadingDialog mProgressDialog;
    /**
     * Number used by the last code request or register attempt; the watcher compares against it so
     * retyping the same number does not reset a running countdown.
     */
    String mPhoneNum;
    private String mPwd;
    private String mAuthCode;
    Button mBtnCode;
    CustomAutoCompleteTextView mEdtPhone;
    ImageView imgCode;
    private AlertDialog mDialog;
    MyCount myCount;
    private String mSession;
    EditText mEdtCode;
    /**
     * Set once the server asks for an image check code and never cleared here; register then skips
     * the six-character check and passes the flag on.
     */
    boolean picMode;
    private GetAuthCodeRequest mGetAuthCodeRequest;
    /**
     * Listener for the code request: onComplete clears the loading dialog, onSuccess picks picture
     * mode or the countdown, onError defers to the hosting BaseActivity.
     */
    private ApiRequestListener<CommonData> mGetAuthCodeRequestListener = new ApiRequestListener<CommonData>() {
        @Override
        public void onComplete() {
            // Nulling as well as dismissing keeps onEventMainThread from treating this fragment as
            // still waiting.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }

        @Override
        public void onSuccess(final CommonData data) {
            if (data.success) {
                // Cancel any earlier countdown before choosing a mode, so two timers never drive
                // the button at once.
                if (myCount != null) {
                    myCount.cancel();
                }
                if (!TextUtils.isEmpty(data.data) && data.data.contains("img_checkcode")) {
                    // A value such as "img_checkcode|U" splits on the pipe into two parts and U is
                    // used as the image address; any other part count is ignored and no mode is
                    // set.
                    final String[] ss = data.data.split("\\|");
                    if (ss.length == 2 && !TextUtils.isEmpty(ss[1])) {
                        picMode = true;
                        imgCode.setVisibility(View.VISIBLE);
                        // Tapping the image reloads it; the appended ts timestamp makes each
                        // address different from the last.
                        imgCode.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ImageLoader.getInstance().displayImage(ss[1] + "&ts=" + System
                                        .currentTimeMillis(), imgCode);
                            }
                        });
                        mBtnCode.setVisibility(View.GONE);
                        // The code field now takes general text instead of the input type set by
                        // the layout.
                        mEdtCode.setInputType(InputType
                                .TYPE_CLASS_TEXT);
                        ImageLoader.getInstance().displayImage(ss[1] + "&ts=" + System
                                .currentTimeMillis(), imgCode);
                    }
                } else {
                    // 60000 ms in 1000 ms steps: the button counts down once per second and
                    // re-enables after one minute.
                    myCount = new MyCount(60000L, 1000L);
                    myCount.start();
                }
                AppUtils.showToast(data.message);
            } else {
                if (TextUtils.equals(data.data, "auth")) { //请求验证码时该接口返回“auth”
                    showGoToLoginDialog();
                } else {
                    AppUtils.showToast(data.message);
                }
            }
        }

        @Override
        public void onError(Exception e) {
            ((BaseActivity) getActivity()).showExceptionMessage(e);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate before initView, which looks up the child views.
        mFragmentView = inflater.inflate(R.layout.fragment_register, container, false);
        initView();
        // Guards against registering twice when the view is recreated while the fragment stays
        // attached; unregistering happens only in onDetach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return mFragmentView;
    }

    private void initView() {
        mEdtPhone = (CustomAutoCompleteTextView) findViewById(R.id.edt_phone);
        mEdtPwd = (EditText) findViewById(R.id.edt_password);
        mBtnCode = (Button) findViewById(R.id.btn_code);
        imgCode = (ImageView) findViewById(R.id.imgv_code);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        mTvLaw = (TextView) findViewById(R.id.tv_law);
        mEdtCode = (EditText) findViewById(R.id.edt_authcode);
        mEdtPhone.requestFocus();
        mEdtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Unlocks the button only when the text reaches 11 characters, is numeric and
                // differs from mPhoneNum. Example: editing one digit during a countdown cancels it
                // and enables the button at once.
                if (editable.length() == COUNT_OF_PHONENUMBER && !TextUtils.equals(
                        mEdtPhone.getText().toString(), mPhoneNum) && AppUtils.isNumber
                        (mEdtPhone.getText().toString())) {
                    if (myCount != null) {
                        myCount.cancel();
                    }
                    if (mBtnCode != null) {
                        mBtnCode.setEnabled(true);
                        mBtnCode.setText(getString(R.string.get_checkcode));
                    }
                }
            }
        });
        mBtnRegister.setOnClickListener(this);
        mTvLaw.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                register();
                break;
            case R.id.tv_law:
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "http://m.shop.example/help/agreement.html");
                intent.putExtra("title", getString(R.string.law));
                IntentUtils.startWebViewActivity(getActivity(), intent);
                break;
            case R.id.btn_code:
                mPhoneNum = mEdtPhone.getText().toString();
                // Only empty or non-numeric input is rejected here; a short number still reaches
                // getAuthCode.
                if (mPhoneNum.length() == 0 || !AppUtils.isNumber(mPhoneNum)) {
                    Animation anim = AnimationUtils.loadAnimation(mApp, R.anim.shake);
                    mEdtPhone.startAnimation(anim);
                    AppUtils.showToastRes(R.string.rc_input_valid_phone);
                } else {
                    getAuthCode(mEdtPhone.getText().toString());
                }
                break;
        }
    }

    /**
     * Non-cancelable, so the user must pick a button; the positive one casts the host to
     * LoginActivity and passes the trimmed phone number to goLogin.
     */
    final void showGoToLoginDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false)
                .setMessage("该手机号已注册，可直接登录")
                .setNegativeButton("取消", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("去登录", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((LoginActivity) getActivity()).goLogin(mEdtPhone.getText().toString()
                                .trim());
                    }
                });
        mDialog = builder.create();
        mDialog.show();
    }

    private void getAuthCode(String tel) {
        // While an earlier request is unfinished, taps do nothing, so at most one code request
        // from this fragment is queued.
        if (mGetAuthCodeRequest == null || mGetAuthCodeRequest.isFinished) {
            mGetAuthCodeRequest = new GetAuthCodeRequest().setKey("register").
                    setTel(tel);
            mGetAuthCodeRequest.setRequestListener(mGetAuthCodeRequestListener);
            addRequestToQueue(mGetAuthCodeRequest, true);
            // Replace any open dialog instead of stacking a second one.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new LoadingDialog(getActivity(), R.style.Dialog, R.string
                    .check_auth_code);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    /**
     * Checks run in order and stop at the first failure, shaking that field: empty phone, empty
     * password, password length outside 6 to 16, then the code. Example: 5 or 17 characters fail
     * the length check; 6 and 16 pass.
     */
    private void register() {
        mPhoneNum = mEdtPhone.getText().toString();
        mPwd = mEdtPwd.getText().toString();
        mAuthCode = mEdtCode.getText().toString();
        if (mPhoneNum.length() == 0) {
            Animation anim = AnimationUtils.loadAnimation(mApp, R.anim.shake);
            mEdtPhone.startAnimation(anim);
            AppUtils.showToastRes(R.string.rc_input_phone);
        } else if (mPwd.length() == 0) {
            Animation anim = AnimationUtils.loadAnimation(mApp, R.anim.shake);
            mEdtPwd.startAnimation(anim);
            AppUtils.showToastRes(R.string.rc_input_password);
        } else if (mPwd.length() < 6 || mPwd.length() > 16) {
            Animation anim = AnimationUtils.loadAnimation(mApp, R.anim.shake);
            mEdtPwd.startAnimation(anim);
            AppUtils.showToastRes(R.string.rc_input_valid_password);
        } else if (picMode || mAuthCode.length() == 6) {
            // No listener is attached here; the loading dialog shown next is dismissed in
            // onEventMainThread.
            UserInfoManager.getInstance().register(getActivity(), mPhoneNum, mPwd, mAuthCode, picMode);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new LoadingDialog(getActivity(), R.style.Dialog, R.string
                    .register_ing);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        } else {
            Animation anim = AnimationUtils.loadAnimation(mApp, R.anim.shake);
            mEdtCode.startAnimation(anim);
            AppUtils.showToastRes(R.string.rc_input_valid_auth_code);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Stops the timer so later ticks no longer touch the button.
        if (myCount != null) {
            myCount.cancel();
        }
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Called by EventBus on the main thread for each posted StatusMessage. A true flag finishes
     * the host activity with RESULT_OK.
     */
    public void onEventMainThread(StatusMessage message) {
        if (message.flag) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (mProgressDialog != null) {
            // Only the fragment whose request is waiting shows the failure; both tabs receive it.
            AppUtils.showToast(message.message);
        }
        // The dialog is cleared for success and failure alike, ending this fragment's waiting
        // state.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    // Keeps the auth code button disabled until another code may be requested.
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Restores the button's label and enables it once the minute is up.
         */
        @Override
        public void onFinish() {
            if (mBtnCode != null) {
                mBtnCode.setEnabled(true);
                mBtnCode.setText(getString(R.string.get_checkcode));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mBtnCode != null) {
                mBtnCode.setEnabled(false);
                // Integer division drops the fraction, e.g. 59400 ms left shows "(59)..." before
                // the label.
                mBtnCode.setText("(" + millisUntilFinished / 1000 + ")..." + getString(R.string.get_checkcode));
            }
        }
    }

}
