/*
 * Binds a new phone account after a third-party sign-in, using the token passed in the fragment
 * arguments. The user first requests an SMS code; a successful request starts a 60-second
 * countdown on the code button. The user then submits phone, code and password as a
 * QuickJionRequest; success stores the returned session, marks the app logged in and moves the
 * host BindActivity to its email step. Both requests share one loading dialog field, which each
 * new request replaces and each listener's onComplete dismisses and clears. Views are found in
 * onCreateView before onActivityCreated wires their listeners, and onDetach cancels the countdown
 * and finishes pending requests.
 */
package com.valsaro.weshop.module.bind;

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

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.module.login.GetAuthCodeRequest;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.views.CustomAutoCompleteTextView;
import com.valsaro.weshop.views.LoadingDialog;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

public class BindNoAccountFromThirdFragment extends BaseFragment {

    CustomAutoCompleteTextView mAccount;
    EditText mAuthCode;
    Button mGetCode;
    /**
     * Phone number held when the code button was last pressed; the focus listener compares the
     * account field against it to tell whether a running countdown still belongs to the typed
     * number.
     */
    String mPhoneNum;
    LoadingDialog mProgressDialog;
    /**
     * Countdown shown on the code button, or null until the first successful code request.
     */
    MyCount myCount;
    private CustomAutoCompleteTextView mPwd;
    private Button mGoBind;
    private Button mSwitch;
    private String mToken;
    private QuickJionRequest mQuickJoinRequest;
    private GetAuthCodeRequest mGetAuthCodeRequest;

    /**
     * Receives the bind submission result; its onComplete clears the same dialog field the code
     * listener uses, so whichever request finishes dismisses the current dialog.
     */
    private ApiRequestListener<CommonData> mQuickJoinListener = new ApiRequestListener<CommonData>() {
        @Override
        public void onComplete() {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }

        @Override
        public void onSuccess(CommonData data) {
            if (data.success) {
                MobclickAgent.onEvent(getActivity(), "kNewBindPhone");
                // The returned data string is saved as the session and the typed account is
                // remembered via addEmail before the app is marked logged in; these steps run even
                // when the activity is gone, and only the UI steps below require it.
                PreferenceUtils.setString(mApp, "beibei_pref_session", data.data);
                PreferenceUtils.addEmail(mApp, mAccount.getText().toString());
                mApp.setLoggedIn(true);
                if (getActivity() != null) {
                    AppUtils.showToast("绑定手机号成功");
                    ((BindActivity) getActivity()).switchFragment(BindActivity.TYPE_BIND_EMAIL);
                    XGPushManager.setTag(mApp, "注册未购买");
                }
            } else {
                AppUtils.showToast(data.message);
            }
        }

        @Override
        public void onError(Exception e) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).handleException(e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding a "token" entry; with no arguments getArguments returns null
        // and this line throws. The token is later sent with the bind request.
        mToken = getArguments().getString("token");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.bind_third_phone_frag, container, false);
        mAccount = (CustomAutoCompleteTextView) mFragmentView.findViewById(R.id.cat_account);
        mPwd = (CustomAutoCompleteTextView) mFragmentView.findViewById(R.id.cat_pwd);
        mAuthCode = (EditText) mFragmentView.findViewById(R.id.et_auth_code);
        mGetCode = (Button) mFragmentView.findViewById(R.id.bt_get_auth_code);
        mGoBind = (Button) mFragmentView.findViewById(R.id.btn_go_next);
        mSwitch = (Button) mFragmentView.findViewById(R.id.btn_no_account);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 设置有menu
        setHasOptionsMenu(true);
        mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BindActivity) getActivity()).switchFragment(BindActivity.TYPE_BIND_EXISTED_ACCOUNT);
            }
        });

        mAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field loses focus holding a numeric number different from the one a
                // code was last requested for, the countdown is stopped and the button reset so a
                // code can be requested for the new number at once. CountDownTimer.cancel does not
                // call onFinish, hence the manual reset of enabled state and label.
                if (!hasFocus
                        && !TextUtils.equals(mAccount.getText().toString(), mPhoneNum)
                        && AppUtils.isNumber((mAccount.getText().toString()))) {
                    if (myCount != null) {
                        myCount.cancel();
                    }
                    mGetCode.setEnabled(true);
                    mGetCode.setText(getString(R.string.get_check_code));
                }
            }
        });

        mGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before validation, so even an empty or non-numeric entry becomes the
                // reference for the focus check.
                mPhoneNum = mAccount.getText().toString();
                if (mAccount.getText().toString().length() == 0
                        || !AppUtils.isNumber(mAccount.getText().toString())) {
                    Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake_x);
                    mAccount.startAnimation(shake);
                    AppUtils.showToastRes(R.string.input_phone);
                } else {
                    getAuthCode(mAccount.getText().toString());
                }
            }
        });

        mGoBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBind();
            }
        });
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with a shake and a toast:
     * account empty, password empty, password length outside 6 to 16 (5 characters rejected, 16
     * accepted), code empty, account not numeric. A request is built only when every check passes.
     */
    final void goBind() {
        if (mAccount.getText().toString().length() == 0) {
            Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake_x);
            mAccount.startAnimation(shake);
            AppUtils.showToastRes(R.string.regist_input_account);
        } else if (mPwd.getText().toString().length() == 0) {
            Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake_x);
            mPwd.startAnimation(shake);
            AppUtils.showToastRes(R.string.regist_input_pwd);
        } else if (mPwd.getText().toString().length() < 6 || mPwd.getText().toString().length() > 16) {
            Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake_x);
            mPwd.startAnimation(shake);
            AppUtils.showToastRes(R.string.regist_password_error);
        } else if (mAuthCode.length() == 0) {
            Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake_x);
            mAuthCode.startAnimation(shake);
            AppUtils.showToastRes(R.string.please_enter_auth_code);
        } else if (!AppUtils.isNumber(mAccount.getText().toString())) {
            Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake_x);
            mAccount.startAnimation(shake);
            AppUtils.showToastRes(R.string.input_phone);
        } else {
            // Blocks a second submission while the previous one is unfinished; a tap during that
            // time does nothing and shows no dialog.
            if (mQuickJoinRequest == null || mQuickJoinRequest.isFinished) {

                mQuickJoinRequest = new QuickJionRequest()
                        .setToken(mToken).setBindType("bind_new_phone")
                        .setNewAccountPassport(mAccount.getText().toString(), mAuthCode.getText().toString(),
                                mPwd.getText().toString());
                mQuickJoinRequest.setRequestListener(mQuickJoinListener);
                addRequestToQueue(mQuickJoinRequest);
                // 显示等待
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = new LoadingDialog(getActivity(),
                        R.style.BB_LoadingDialog, R.string.putting);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        }
    }

    /**
     * Uses the same single-request guard as goBind, with the key "bind_phone"; the countdown
     * starts only in the listener, after the server reports success.
     */
    final void getAuthCode(String phone) {
        if (mGetAuthCodeRequest == null || mGetAuthCodeRequest.isFinished) {
            mGetAuthCodeRequest = new GetAuthCodeRequest().setKey("bind_phone")
                    .setTel(phone);
            mGetAuthCodeRequest.setRequestListener(mGetAuthCodeRequestListener);
            addRequestToQueue(mGetAuthCodeRequest, true);
            // 显示等待
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new LoadingDialog(getActivity(),
                    R.style.BB_LoadingDialog, R.string.putting_get_code);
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
        super.onDetach();

        // The timer is cancelled here because onTick and onFinish call getString, which needs the
        // fragment to be attached.
        if (myCount != null) {
            myCount.cancel();
        }

        // Both requests this fragment may have started are told to finish when it detaches.
        if (mGetAuthCodeRequest != null) {
            mGetAuthCodeRequest.finish();
        }
        if (mQuickJoinRequest != null) {
            mQuickJoinRequest.finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so only the single skip item, id 1, appears, always in the
        // action bar with its text.
        menu.clear();

        MenuItem item1 = menu.add(0, 1, 0, R.string.text_skip);
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Id 1 is the skip item added in onCreateOptionsMenu; it opens the existing-account
            // step, the same step the mSwitch button opens.
            case 1:
                ((BindActivity) getActivity()).switchFragment(BindActivity.TYPE_BIND_EXISTED_ACCOUNT);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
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
        public void onSuccess(CommonData data) {
            // The server message is shown whether or not the request succeeded; only success
            // starts the countdown.
            AppUtils.showToast(data.message);
            if (data.success) {
                // Any earlier countdown is cancelled before being replaced, so two timers never
                // update the button at once.
                if (myCount != null) {
                    myCount.cancel();
                }
                // Runs for 60 000 ms in total, with a tick every 1000 ms.
                myCount = new MyCount(60 * 1000, 1000);
                myCount.start();
            }
        }

        @Override
        public void onError(Exception e) {
            ((BaseActivity) getActivity()).showExceptionMessage(e);
        }
    };

    /**
     * Keeps the code button disabled and labelled with the seconds left, then re-enables it and
     * restores its label; the null checks skip the updates when no button was found.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (mGetCode != null) {
                mGetCode.setEnabled(true);
                mGetCode.setText(getString(R.string.get_check_code));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mGetCode != null) {
                mGetCode.setEnabled(false);
                // Integer division truncates, so 59 400 ms left shows as (59).
                mGetCode.setText("("+ millisUntilFinished / 1000 +")..." + getString(R.string.get_check_code));
            }
        }
    }
}
