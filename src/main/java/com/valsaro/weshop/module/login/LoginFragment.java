/*
 * Runs the login screen: it checks the typed user name and password, then shows a loading dialog
 * that cannot be cancelled and hands the credentials to UserInfoManager. The result does not come
 * back as a return value. It arrives later as a StatusMessage on the default EventBus, and the
 * fragment subscribes to it while it has a view. On success the host activity finishes with
 * RESULT_OK. On failure the server message is shown only if this fragment still has its loading
 * dialog open. The subscription is made in onCreateView and dropped in onDetach.
 */
package com.valsaro.weshop.module.login;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.event.StatusMessage;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.views.CustomAutoCompleteTextView;
import com.valsaro.weshop.views.LoadingDialog;

import de.greenrobot.event.EventBus;

/**
 * 登录界面
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private CustomAutoCompleteTextView mEdtUserName;
    EditText mEdtPwd;
    private Button mBtnLogin;
    private TextView mForgetPwd;
    /**
     * Copies of the user name and password from the last call to login(), taken whether or not
     * they passed validation.
     */
    private String mUserName;
    private String mPwd;
    private String mSession = "";

    private LoadingDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_login, container, false);
        mEdtUserName = (CustomAutoCompleteTextView) findViewById(R.id.edt_user_name);
        mEdtPwd = (EditText) findViewById(R.id.edt_pwd);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mForgetPwd = (TextView) findViewById(R.id.tv_register);
        initViews();
        // onCreateView can run again for the same fragment instance, so the guard keeps EventBus
        // from registering it twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return mFragmentView;
    }

    private void initViews() {
        mEdtUserName.initLoginEmail();
        // Fills in the user name saved in preferences. An empty or missing value leaves the field
        // as the layout set it.
        if (!TextUtils.isEmpty(PreferenceUtils.getUserName(getActivity())))
            mEdtUserName.setText(PreferenceUtils.getUserName(getActivity()));
        mEdtPwd.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // The listener sees every Enter key event on the password field. It consumes the
                // event and logs in only when the field has focus and holds at least one
                // character.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && mEdtPwd.isFocused()) {//密码框聚焦时按回车键，且密码非空则直接登录
                    if (mEdtPwd.getText().toString().length() > 0) {
                        flag = true;
                        login();
                    }
                }
                // Returning false lets Enter fall through to the field's default handling, for
                // example when the password is still empty.
                return flag;
            }
        });

        mBtnLogin.setOnClickListener(this);
        mForgetPwd.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            // The view stored as mForgetPwd carries this id, so tapping it opens ForgetActivity
            // with a from-left transition.
            case R.id.tv_register:
                Intent intent = new Intent(getActivity(), ForgetActivity.class);
                IntentUtils.startActivityAnimFromLeft(getActivity(), intent);
                break;
        }
    }

    final void login() {
        mUserName = mEdtUserName.getText().toString();
        mPwd = mEdtPwd.getText().toString();
        // The checks run in order and stop at the first failure: empty user name, then empty
        // password, then a user name that is neither an email nor a number. For example, "abc"
        // with password "x" passes the first two checks, fails the third, shakes the user name
        // field and shows user_name_tip.
        if (mUserName.length() == 0) {
            Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake);
            mEdtUserName.startAnimation(shake);
            AppUtils.showToastRes(R.string.toast_empty_email_tl_or_number);
        } else if (mPwd.length() == 0) {
            Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake);
            mEdtPwd.startAnimation(shake);
            AppUtils.showToastRes(R.string.toast_empty_password);
        } else if (!AppUtils.isEmail(mUserName) && !AppUtils.isNumber(mUserName)) {
            Animation shake = AnimationUtils.loadAnimation(mApp, R.anim.shake);
            mEdtUserName.startAnimation(shake);
            AppUtils.showToastRes(R.string.user_name_tip);
        } else {
            // Dismisses any dialog left from an earlier attempt before replacing the reference, so
            // it does not stay on screen.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new LoadingDialog(getActivity(), R.style.Dialog, R.string.toast_logining);
            // Making the dialog non-cancelable blocks a second submit until onEventMainThread
            // closes it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // This call only starts the login. The outcome is delivered later through
            // onEventMainThread.
            UserInfoManager.getInstance().login(getActivity(), mUserName, mPwd);
        }
    }

    /**
     * Puts a user name into the field and clears the password, so the next login has to be typed
     * fresh.
     */
    public void refreshLoginInfo(String UserName) {
        mEdtUserName.setText(UserName);
        mEdtPwd.setText("");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The onEventMainThread name tells EventBus to deliver StatusMessage events on the UI thread,
     * which makes the view and activity calls here legal.
     */
    public void onEventMainThread(StatusMessage event) {
        if (event.flag) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (mProgressDialog != null) {
            // Only the fragment whose request is waiting shows the failure; both tabs receive it.
            AppUtils.showToast(event.message);
        }
        // Runs for success and failure alike. Nulling the dialog also stops later failure events
        // from producing a toast until the user submits again.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

}
