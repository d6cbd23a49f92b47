/*
 * Lets a signed-in user bind a new Alipay account from inside BindActivity. When the activity is
 * created, it shows the current account if there is one and gates the flow through checkUserInfo,
 * which needs a logged-in user with a bound and verified telephone. Requesting a code starts a
 * 60-second countdown on the button. Binding validates the three fields, asks for confirmation,
 * then sends BindAliPayRequest; on success it stores the returned account in the app's user info
 * and hands it back to the caller as a result. The base-class hooks onRequestStart and
 * onRequestEnd show and hide one shared loading dialog, and onDestroyView finishes pending
 * requests and cancels the timer.
 */
package com.valsaro.weshop.module.bind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.module.login.GetAuthCodeRequest;
import com.valsaro.weshop.module.login.LoginActivity;
import com.valsaro.weshop.module.login.UserInfoModel;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.module.webview.WebViewActivity;
import com.valsaro.weshop.net.request.AbstractApiRequestListener;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.LoadingDialogHelper;

public class BindAliPayFragment extends BaseFragment {

    /**
     * Each request field holds the latest request of its kind; a new one is built only when the
     * field is null or isFinished, so repeated taps do not queue a second one while one is in
     * flight.
     */
    private GetAuthCodeRequest mGetAuthCodeRequest;
    private BindAliPayRequest mBindAliPayRequest;
    private VerifyEmailRequest mVerifyEmailRequest;

    private TextView tvNotice;
    private TextView tvCurrentAccount;
    private EditText etAuthCode;
    private EditText etNewAccount;
    private EditText etRealName;
    private Button btnBind;
    private View vCurrentAccountInfo;
    private View vNewAccountInfo;

    Button btnGetAuthCode;

    /**
     * Countdown that locks the get-code button; it is replaced after each successful code request
     * and cancelled and nulled in onDestroyView.
     */
    MyCount myCount;

    /**
     * Set by checkUserInfo from the app's user info; onActivityCreated reads it afterwards to
     * build the telephone notice.
     */
    private UserInfoModel mUserInfo;

    /**
     * The server message is toasted in every case, but the countdown restarts only on success; the
     * old timer is cancelled first so two timers never write the button label at once.
     */
    private ApiRequestListener<CommonData> mGetAuthCodeRequestListener = new ApiRequestListener<CommonData>() {

        @Override
        public void onComplete() {
        }

        @Override
        public void onSuccess(CommonData response) {
            AppUtils.showToast(response.message);
            if(response.success) {
                if(myCount!=null)
                {
                    myCount.cancel();
                }
                // 60000 ms in 1000 ms ticks: the label counts down about once a second for a
                // minute, then onFinish re-enables the button.
                myCount = new MyCount(60000, 1000);
                myCount.start();
            }
        }

        // The cast assumes the host activity is a BaseActivity.
        @Override
        public void onError(Exception e) {
            ((BaseActivity) getActivity()).showExceptionMessage(e);
        }
    };

    LoadingDialogHelper mLoadingUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here but not started; only a successful code request starts a timer.
        myCount = new MyCount(60000, 1000);
        mLoadingUtils = new LoadingDialogHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_alipay, container, false);
        tvNotice = (TextView) view.findViewById(R.id.tvNotice);
        vCurrentAccountInfo = view.findViewById(R.id.vCurrentAccountInfo);
        tvCurrentAccount = (TextView) view.findViewById(R.id.tvCurrentAccount);
        vNewAccountInfo = view.findViewById(R.id.vNewAccountInfo);
        etNewAccount = (EditText) view.findViewById(R.id.etNewAccount);
        etRealName = (EditText) view.findViewById(R.id.etRealName);
        etAuthCode = (EditText) view.findViewById(R.id.etAuthCode);
        btnGetAuthCode = (Button) view.findViewById(R.id.btnGetAuthCode);
        btnBind = (Button) view.findViewById(R.id.btnBind);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UserInfoModel user = WeShopApplication.getApp().getUserInfo();
        // With no user or an empty mAliPay, the current-account block is hidden and the
        // new-account block takes a different background.
        if(user == null || TextUtils.isEmpty(user.mAliPay))
        {
            vCurrentAccountInfo.setVisibility(View.GONE);
            vNewAccountInfo.setBackgroundResource(R.drawable.wbg_content_mid);
        }
        else
        {
            tvCurrentAccount.setText(user.mAliPay);
        }

        btnGetAuthCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAuthCode();
            }
        });

        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindAliPay();
            }
        });

        // Only the side effects of checkUserInfo matter here: it may show a dialog or finish the
        // activity, and it sets mUserInfo, which the notice below reads.
        checkUserInfo();

        // The notice takes the last four characters of the telephone, e.g. "5551234" gives "1234".
        if(mUserInfo != null && !TextUtils.isEmpty(mUserInfo.mTelephone)) {
            tvNotice.setVisibility(View.VISIBLE);
            tvNotice.setText(getString(R.string.bind_alipay_notice_tip,
                    mUserInfo.mTelephone.substring(mUserInfo.mTelephone.length() - 4)));
        }
    }

    /**
     * The cast assumes the host is BindActivity; it swaps in the bind-phone fragment.
     */
    final void jumpToBindPhone() {
        ((BindActivity) getActivity()).switchFragment(BindActivity.TYPE_BIND_PHONE);
    }

    /**
     * Non-cancelable, so the only way out of the dialog is its OK button, which leads to the
     * bind-phone fragment.
     */
    private void onInvalidTelephone() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pay_alert_title);
        builder.setMessage(R.string.alipay_bind_telephone);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.pay_alert_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jumpToBindPhone();
            }
        });

        builder.show();
    }

    /**
     * Same pattern as onInvalidTelephone, but for a telephone that is present and not yet
     * verified; OK switches to TYPE_VERIFY_PHONE.
     */
    private void onVerifyTelephone() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pay_alert_title);
        builder.setMessage("您的手机尚未验证，请先进行验证");
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.pay_alert_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BindActivity) getActivity()).switchFragment(BindActivity.TYPE_VERIFY_PHONE);
            }
        });

        builder.show();
    }

    /**
     * Shown after a verification mail is sent; both buttons finish the activity, and the positive
     * one first tries to open the user's webmail.
     */
    final void jumpToMail() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pay_alert_title)
                .setMessage(R.string.taoyouhui_verify_email)
                .setNegativeButton(R.string.alipay_bind_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .setPositiveButton(R.string.alipay_bind_to_mail, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String email = (WeShopApplication.getApp().getUserInfo() == null) ? null
                                : WeShopApplication.getApp().getUserInfo().mEmail;
                        if (!TextUtils.isEmpty(email)) {
                            // Needs at least one character before and after '@'; otherwise nothing
                            // is opened and the activity still finishes.
                            int atPos = email.indexOf('@');
                            if (atPos > 0 && atPos < email.length() - 1) {
                                String host = email.substring(atPos + 1);
                                String url = "";
                                if (host.contains("mail")) {
                                    url = "http://" + host;
                                } else {
                                    url = "http://mail." + host;
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse(url));
                                // When no installed activity can handle the VIEW intent, the URL
                                // opens in the in-app WebViewActivity through the "url" extra.
                                if (intent.resolveActivity(
                                        getActivity().getPackageManager()) != null) { // 有对应的 aciticy
                                    IntentUtils.startActivityAnimFromLeft(getActivity(), intent);
                                } else {
                                    Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                                    webIntent.putExtra("url", url);
                                    IntentUtils.startActivityAnimFromLeft(getActivity(), webIntent);
                                }
                            }
                        }
                        getActivity().finish();
                    }
                })
                .show();
    }

    /**
     * Same single-request guard as the other requests; the loading dialog is shown here and
     * dismissed in the listener's onComplete.
     */
    private void sendVerifyEmail() {
        if (mVerifyEmailRequest == null || mVerifyEmailRequest.isFinished) {
            mVerifyEmailRequest = new VerifyEmailRequest();
            mVerifyEmailRequest.setRequestListener(mVerifyEmailRequestListener);
            addRequestToQueue(mVerifyEmailRequest, true);
            mLoadingUtils.showLoading(R.string.sending_verify_mail);
        }
    }

    /**
     * On success, moves on to the jumpToMail dialog; otherwise it only toasts the server message.
     */
    private AbstractApiRequestListener<CommonData> mVerifyEmailRequestListener =
            new AbstractApiRequestListener<CommonData>() {

                @Override
                public void onComplete() {
                    mLoadingUtils.dismissLoading();
                }

                @Override
                public void onSuccess(CommonData response) {
                    if (response.success) {
                        jumpToMail();
                    } else {
                        AppUtils.showToast(response.message);
                    }

                }

                @Override
                public void onError(Exception e) {
                    ((BaseActivity) getActivity()).showExceptionMessage(e);
                }

            };

    /**
     * Returns true only when user info and mMultiSign exist and the telephone is non-empty and
     * verified. If the user info is missing while logged in, it logs out and toasts; if not logged
     * in, it opens LoginActivity. Both of those paths finish the host. A missing telephone opens
     * the bind-phone dialog, and an unverified one opens the verify-phone dialog.
     */
    public boolean checkUserInfo() {
        boolean ok = false;

        mUserInfo = WeShopApplication.getApp().getUserInfo();
        if (mUserInfo == null || mUserInfo.mMultiSign == null) {
            if (WeShopApplication.getApp().isLogin()) {
                UserInfoManager.getInstance().logout(getActivity());
                AppUtils.showToastRes(R.string.meizu_guest_use_limit);
            } else {
                AppUtils.showToastRes(R.string.not_login);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                IntentUtils.startActivityAnimFromLeft(getActivity(), intent);
            }

            getActivity().finish();
        } else if (TextUtils.isEmpty(mUserInfo.mTelephone)) {
            onInvalidTelephone();
        } else if (!mUserInfo.mMultiSign.mTelephoneVerified) {
            onVerifyTelephone();
        } else {
            ok = true;
        }

        return ok;
    }

    /**
     * Base-class hook; every request other than the auth-code request gets the binding text.
     */
    @Override
    protected void onRequestStart(BaseApiRequest apiRequest) {
        if (apiRequest == mGetAuthCodeRequest) {
            mLoadingUtils.showLoading(R.string.getLoginPwdAuthcode);
        } else {
            mLoadingUtils.showLoading(R.string.binding_alipay);
        }
    }

    @Override
    protected void onRequestEnd() {
        mLoadingUtils.dismissLoading();
    }

    /**
     * Builds the code request with the key "bind_alipay" and queues it.
     */
    final void getAuthCode() {
        if (mGetAuthCodeRequest == null || mGetAuthCodeRequest.isFinished) {
            String key = "bind_alipay";
            mGetAuthCodeRequest = new GetAuthCodeRequest().setKey(key);
            mGetAuthCodeRequest.setRequestListener(mGetAuthCodeRequestListener);
            addRequestToQueue(mGetAuthCodeRequest, true);
        }
    }

    /**
     * Checks run in order: the account must pass AppUtils.isEmail or isNumber, then the real name
     * must pass isChineseName, then the code must be non-empty. The first failure toasts and
     * shakes that field and stops; only when all pass is the confirmation dialog shown.
     */
    final void bindAliPay() {
        String account = etNewAccount.getText().toString();
        if (!AppUtils.isEmail(account) && !AppUtils.isNumber(account)) {
            AppUtils.showToastRes(R.string.bind_alipay_invalid_account);
            Animation shake = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.common_anim_shake);
            etNewAccount.startAnimation(shake);
        } else if (!AppUtils.isChineseName(etRealName.getText().toString())) {
            AppUtils.showToastRes(R.string.bind_alipay_invalid_real_name);
            Animation shake = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.common_anim_shake);
            etRealName.startAnimation(shake);
        } else if (TextUtils.isEmpty(etAuthCode.getText().toString())) {
            AppUtils.showToastRes(R.string.input_authcode);
            Animation shake = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.common_anim_shake);
            etAuthCode.startAnimation(shake);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.pay_alert_title);
            View root = View.inflate(getActivity(), R.layout.view_alipay, null);
            // The typed account is placed in the message, and the span colors everything from
            // index 14 to the end with h_text_main.
            String tipMsg = getString(R.string.alipay_sure_bind_tip, account);
            SpannableString styledMessage = new SpannableString(tipMsg);
            styledMessage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.h_text_main)),
                    14,
                    styledMessage.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView message = (TextView) root.findViewById(R.id.tvMsg);
            message.setText(styledMessage);
            builder.setView(root);
            // A null listener just dismisses the dialog without binding.
            builder.setNegativeButton(R.string.pay_alert_cancel, null);
            builder.setPositiveButton(R.string.alipay_bind_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doBind();
                }
            });
            builder.show();
        }
    }

    /**
     * The fields are read again at confirm time and sent through the request's chained setters;
     * the guard skips the call while a bind is still unfinished.
     */
    final void doBind() {
        if (mBindAliPayRequest == null || mBindAliPayRequest.isFinished) {
            mBindAliPayRequest = new BindAliPayRequest()
                    .setAliPay(etNewAccount.getText().toString())
                    .setCode(etAuthCode.getText().toString())
                    .setRealName(etRealName.getText().toString());
            mBindAliPayRequest.setRequestListener(mBindAliPayRequestListener);
            addRequestToQueue(mBindAliPayRequest, true);
        }
    }

    /**
     * onComplete is empty because the loading dialog is closed by onRequestEnd.
     */
    private ApiRequestListener<CommonData> mBindAliPayRequestListener = new ApiRequestListener<CommonData>() {

        @Override
        public void onComplete() {

        }

        @Override
        public void onSuccess(CommonData response) {
            // A failure only toasts, leaving the form as it is so the user can retry.
            if (!response.success) {
                AppUtils.showToast(response.message);
            } else {
                UserInfoModel user = WeShopApplication.getApp().getUserInfo();
                // response.data is taken as the newly bound account and saved into the app-wide
                // user info, so later reads of getUserInfo see it.
                user.mAliPay = response.data;
                WeShopApplication.getApp().setUserInfo(user);
                Intent data = new Intent();
                // The caller receives the account in the "ali_pay" extra with RESULT_OK before the
                // host finishes.
                data.putExtra("ali_pay", response.data);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }

        @Override
        public void onError(Exception e) {
            ((BaseActivity) getActivity()).showExceptionMessage(e);
        }
    };

    /**
     * Drops view references, which MyCount checks for null before touching the button. It then
     * finishes any outstanding requests and cancels and nulls the timer.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        vCurrentAccountInfo = null;
        tvCurrentAccount = null;
        etAuthCode = null;
        etRealName = null;
        etNewAccount = null;
        btnBind = null;
        btnGetAuthCode = null;

        if (mGetAuthCodeRequest != null) {
            mGetAuthCodeRequest.finish();
        }

        if (mBindAliPayRequest != null) {
            mBindAliPayRequest.finish();
        }

        if (mVerifyEmailRequest != null) {
            mVerifyEmailRequest.finish();
        }

        if (myCount != null) {
            myCount.cancel();
            myCount = null;
        }
    }

    //计时器
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        /**
         * Re-enables the button and restores the plain refetch label; the null check covers a
         * timer that outlives the view.
         */
        @Override
        public void onFinish() {
            if(btnGetAuthCode!=null)
            {
                btnGetAuthCode.setEnabled(true);
                btnGetAuthCode.setText(getString(R.string.refetch_authcode));
            }

        }

        /**
         * Disables the button on every tick and prefixes the seconds left, e.g. 45300 ms left
         * gives "(45)..." followed by the refetch label.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            if(btnGetAuthCode!=null)
            {
                btnGetAuthCode.setEnabled(false);
                btnGetAuthCode.setText("(" + millisUntilFinished / 1000 + ")..." + getString(R.string.refetch_authcode));
            }

        }
    }

}
