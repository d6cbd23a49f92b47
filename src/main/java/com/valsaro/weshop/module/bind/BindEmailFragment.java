/*
 * Collects an email and password and binds them to the account identified by the "token" argument
 * through a BindEmailRequest. While the request is pending, a non-cancelable loading dialog blocks
 * the screen. On success the listener saves the returned session, remembers the email, marks the
 * app as logged in and finishes the host with RESULT_OK. A nested BindActivity reads a numeric
 * type from its intent and shows the matching bind fragment, passing the token only to the
 * fragments that need it.
 */
package com.valsaro.weshop.module.bind;

import android.app.Activity;
import android.os.Bundle;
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
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.module.login.UserInfoModel;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.FragmentSwitcher;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.views.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class BindEmailFragment extends BaseFragment {

    private Button mBtnOk;
    private EditText mEdtEmail;
    private EditText mEdtPwd;
    /**
     * Read in onCreate from the arguments, so the fragment must be created with a bundle;
     * BindActivity's type 2 branch supplies "token".
     */
    private String mToken;
    /**
     * Kept as a field because the success listener stores this address after the request returns.
     */
    String mEmail;
    private String mPwd;
    LoadingDialog mProgressDialog;
    private final String TAG = "BindEmailFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle(R.string.bind_email);
        mToken = this.getArguments().getString("token");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_email_bind, container, false);
        mEdtEmail = (EditText) mFragmentView.findViewById(R.id.edt_input_email);
        mEdtPwd = (EditText) mFragmentView.findViewById(R.id.edt_input_password);
        mBtnOk = (Button) mFragmentView.findViewById(R.id.btn_bind_phone_ok);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    private BindEmailRequest mBindEmailRequest;

    final void bind() {
        mEmail = mEdtEmail.getText().toString();
        mPwd = mEdtPwd.getText().toString();
        // Checks run in order: empty email, empty password, then format. For example, "abc" with a
        // password passes the first two checks and fails on format.
        if (mEmail.length() == 0) {
            Animation mShakeAnim = AnimationUtils.loadAnimation(mApp, R.anim.shake);
            mEdtEmail.startAnimation(mShakeAnim);

            AppUtils.showToastRes(R.string.validate_email);
        } else if (mPwd.length() == 0) {
            Animation mShakeAnim = AnimationUtils.loadAnimation(mApp, R.anim.shake);
            mEdtPwd.startAnimation(mShakeAnim);
            AppUtils.showToastRes(R.string.validate_password);
        } else if (!AppUtils.isEmail(mEmail)) {
            Animation mShakeAnim = AnimationUtils.loadAnimation(mApp, R.anim.shake);
            mEdtEmail.startAnimation(mShakeAnim);

            AppUtils.showToastRes(R.string.regist_email);
        } else {
            // Any earlier dialog is dismissed before a new one is made, so only one is on screen.
            // Because it is not cancelable, it stays up until onComplete dismisses it.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new LoadingDialog(getActivity(), R.style.DialogStyle, 2131559076);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // An earlier request is finished before it is replaced, so only the newest request is
            // tracked and then finished in onDetach.
            if (mBindEmailRequest != null) {
                mBindEmailRequest.finish();
            }

            mBindEmailRequest = new BindEmailRequest();
            // Caching is turned off for this POST, and the request is added straight to the
            // application's queue.
            mBindEmailRequest.setSupportCache(false).setRequestListener(mUpdateEmailRequestListener);
            mBindEmailRequest.setToken(mToken).setEmailAndPwd(mEmail, mPwd);
            mApp.getRequestQueue().add(mBindEmailRequest);
        }
    }

    private ApiRequestListener<CommonData> mUpdateEmailRequestListener = new ApiRequestListener<CommonData>() {

        @Override
        public void onComplete() {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }

        @Override
        public void onSuccess(final CommonData result) {
            if (result.success) {
                MobclickAgent.onEvent(getActivity(), "kNewRegister");
                // result.data is stored as the session string under this preference key, ahead of
                // marking the app logged in.
                PreferenceUtils.setString(mApp, "beibei_pref_session", result.data);
                PreferenceUtils.addEmail(mApp, mEmail);
                mApp.setLoggedIn(true);
                // Returning RESULT_OK lets the caller know that binding succeeded and the user is
                // now logged in.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                AppUtils.showToast(result.message);
            }
        }

        @Override
        public void onError(Exception e) {
            // The null check covers errors that arrive after the fragment has left its activity.
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).handleException(e);
            }
        }
    };

    @Override
    public void onDetach() {
        // The bind request is finished whatever its state, so its listener is not left tied to a
        // detached fragment.
        if (mBindEmailRequest != null) {
            mBindEmailRequest.finish();
        }
        super.onDetach();
    }

    /**
     * Hosts one bind fragment chosen by the "type" extra, which defaults to 1 (phone). It also
     * keeps the "user" parcel and the "token" string from the intent. switchFragment(int) lets
     * hosted fragments move the screen to another type.
     */
    public static class BindActivity extends BaseSwipeBackActivity {
        private FragmentSwitcher mFragmentManager;
        private UserInfoModel mUserInfo;
        private int type;
        private String mToken;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_bind_alipay);
            setSupportProgressBarIndeterminateVisibility(false);

            mUserInfo = this.getIntent().getParcelableExtra("user");
            type = this.getIntent().getIntExtra("type", 1);
            mToken = this.getIntent().getStringExtra("token");

            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(false);
            mFragmentManager = new FragmentSwitcher(this);
            switchFragment();
        }

        public void switchFragment() {
            // Every branch passes "user_info", but only types 2, 5 and 6 also get "token". A type
            // outside 1 to 8 leaves the current fragment in place.
            Bundle bundle = new Bundle();
            bundle.putParcelable("user_info", mUserInfo);
            if (type == 1) {
                mActionBar.setTitle(R.string.custom_bind_phone);
                mFragmentManager.replaceFragment(BindPhoneFragment.class.getName(), bundle);
            } else if (type == 2) {
                bundle.putString("token", mToken);
                mActionBar.setTitle(R.string.bind_email);
                mFragmentManager.replaceFragment(BindEmailFragment.class.getName(), bundle);
            } else if (type == 3) {
                mActionBar.setTitle(R.string.bind_alipay_title);
                mFragmentManager.replaceFragment(BindAliPayFragment.class.getName(), bundle);
            } else if (type == 4) {
                mActionBar.setTitle(R.string.bind_not_check_email);
                mFragmentManager.replaceFragment(BindAndCheckEmailFragment.class.getName(), bundle);
            } else if (type == 5) {
                mActionBar.setTitle("快速绑定");
                bundle.putString("token", mToken);
                mFragmentManager.replaceFragment(BindNoAccountFromThirdFragment.class.getName(), bundle);
            } else if (type == 6) {
                mActionBar.setTitle("快速绑定");
                bundle.putString("token", mToken);
                mFragmentManager.replaceFragment(BindAccountFromThirdFragment.class.getName(), bundle);
            } else if (type == 7) {
                mActionBar.setTitle(R.string.bind_not_check_email);
                mFragmentManager.replaceFragment(CheckEmailSuccessFragment.class.getName(), bundle);
            } else if (type == 8) {
                mActionBar.setTitle("验证手机");
                mFragmentManager.replaceFragment(VerifyPhoneFragment.class.getName(), bundle);
            }
        }

        public void switchFragment(int type) {
            // The new type is stored so that a later no-argument call shows the same fragment
            // again.
            this.type = type;
            switchFragment();
        }

        @Override
        protected void onDestroy() {
            mUserInfo = null;
            super.onDestroy();
        }

    }
}
