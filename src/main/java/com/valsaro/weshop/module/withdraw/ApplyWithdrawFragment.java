/*
 * Lets a seller withdraw part of a balance that arrives in fragment arguments as an integer in fen
 * and is shown in yuan. The user asks for a verification code, and getAuthCode starts a 60-second
 * button countdown once that request succeeds. The user then types an amount, the code and the
 * login password; the apply button checks these before apply queues an ApplyWithdrawalsRequest in
 * whole fen. On server success the shown balance and cached user info are lowered, user info is
 * refreshed and the host WithdrawActivity switches to MyWithdrawFragment. A banner shows the first
 * withdraw ad's title, both when the view is built and when an AdsConfig event arrives through
 * EventBus.
 */
package com.valsaro.weshop.module.withdraw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.event.AdsConfig;
import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.BeiBeiAdsManager;
import com.valsaro.weshop.module.bind.BindActivity;
import com.valsaro.weshop.module.login.GetAuthCodeRequest;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.module.login.UserInfoModel;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppLog;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ApplyWithdrawFragment extends BaseFragment {

    /**
     * Available balance in fen, read from the "amt" argument and lowered after each successful
     * withdrawal.
     */
    int mCurrentAmt;
    /**
     * Amount in yuan as last parsed from the input, kept so the success listener subtracts the
     * same rounded fen value that was sent.
     */
    float mWithdrawAmt;
    /**
     * Verification code and password joined by three spaces; ApplyWithdrawalsRequest.setPassport
     * encrypts it.
     */
    String mPassport;

    EditText mEtAuthCode;
    TextView mTvCurrentAmt;
    EditText mEtWithdrawAmt;
    Button mBtnGetAuthCode;
    EditText mEtPassword;
    private TextView bank_name;
    private TextView tv_real_name;
    private TextView mTvAliAccount;
    private Button mBtnApply;
    /**
     * Latest apply request, kept so onDetach can finish it.
     */
    private ApplyWithdrawalsRequest mApplyRequest;
    private LinearLayout mBanner;
    private TextView mBannerText;
    /**
     * Last verification-code request; getAuthCode will not send another while this one is
     * unfinished.
     */
    private GetAuthCodeRequest mGetAuthCodeRequest;
    private String mPhoneNum;
    private ImageView mChangeAlipay;
    private Bundle bundleInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundleInfo = getArguments();
        // getArguments is used without a null check, so the fragment must be created with
        // arguments holding an int "amt" and a "phone" string.
        mCurrentAmt = bundleInfo.getInt("amt");
        mPhoneNum = bundleInfo.getString("phone");
        // Created here but not started; the countdown only runs after a verification code is sent
        // successfully.
        myCount = new MyCount(60000, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mFragmentView = inflater.inflate(R.layout.fragment_apply_withdraw, container, false);
        mTvCurrentAmt = (TextView) mFragmentView.findViewById(R.id.tv_ali_amt);
        mTvAliAccount = (TextView) mFragmentView.findViewById(R.id.tv_ali_account);
        bank_name = (TextView)mFragmentView.findViewById(R.id.bank_name);
        tv_real_name = (TextView)mFragmentView.findViewById(R.id.tv_real_name);
        mBanner = (LinearLayout) mFragmentView.findViewById(R.id.banner);
        mBannerText = (TextView) mFragmentView.findViewById(R.id.tv_ads_rules);
        mChangeAlipay = (ImageView) mFragmentView.findViewById(R.id.ali_alter);

        mEtWithdrawAmt = (EditText) mFragmentView.findViewById(R.id.et_amt);
        mEtAuthCode = (EditText) mFragmentView.findViewById(R.id.et_auth_code);
        mBtnGetAuthCode = (Button) mFragmentView.findViewById(R.id.btn_get_auth_code);
        mEtPassword = (EditText) mFragmentView.findViewById(R.id.et_password);
        mBtnApply = (Button) mFragmentView.findViewById(R.id.btn_withdraw);

        // Fen to yuan with two decimals, e.g. 12345 is shown as "123.45元".
        mTvCurrentAmt.setText(String.format("%.2f元", mCurrentAmt / 100.0f));
        if (!TextUtils.isEmpty(mPhoneNum)) {
            // The hint keeps the first three and last three characters of the phone with four
            // asterisks between them, so an 11-digit number shows 6 of its digits.
            mEtAuthCode.setHint(mPhoneNum.substring(0, 3)+"****"+mPhoneNum.substring(mPhoneNum.length()-3, mPhoneNum.length()));
        }

        // If mPayId is empty, the account field keeps its layout text; otherwise only its last
        // three characters follow the masking prefix.
        String alipay = UserInfoManager.getInstance().getShopInfo().mPayId;
        if (!TextUtils.isEmpty(alipay)) {
            mTvAliAccount.setText("尾号**" + alipay.substring(alipay.length() - 3, alipay.length()));
        }
        bank_name.setText(UserInfoManager.getInstance().getShopInfo().mPayBank);
        tv_real_name.setText(UserInfoManager.getInstance().getShopInfo().mFullName);

        // Binds an Alipay account; onActivityResult shows the account that comes back.
        mChangeAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BindActivity.class);
                intent.putExtra("type", BindActivity.TYPE_BIND_ALIPAY);
                // Request code 1000 is the one onActivityResult matches.
                IntentUtils.startActivityForResultAnimFromLeft(ApplyWithdrawFragment.this, intent, 1000);
            }
        });

        //获取验证码
        mBtnGetAuthCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAuthCode();
            }
        });

        //申请提现
        mBtnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank field or a lone "." is rejected before parsing, because Float.valueOf
                // cannot read a bare dot.
                if (TextUtils.isEmpty(mEtWithdrawAmt.getEditableText().toString()) || TextUtils.equals(".", mEtWithdrawAmt.getEditableText().toString().trim())) {
                    AppUtils.showToast("请输入正确的提现金额");
                    return;
                } else if (TextUtils.isEmpty(mEtAuthCode.getEditableText().toString())) {
                    AppUtils.showToast("请输入验证码");
                } else if (TextUtils.isEmpty(mEtPassword.getEditableText().toString())) {
                    AppUtils.showToast("请输入登录密码");
                } else {
                    mWithdrawAmt = Float.valueOf(mEtWithdrawAmt.getEditableText().toString());
                    mPassport = mEtAuthCode.getEditableText().toString() + "   " + mEtPassword.getEditableText().toString();
                    // Amounts of 1 yuan or less are refused; 1.01 passes.
                    if (mWithdrawAmt <= 1) {
                        AppUtils.showToast("请输入大于1元的金额");
                        return;
                    }

                    // Compared in fen: with a balance of 1000, typing 10.01 rounds to 1001 and is
                    // refused, while 10.00 gives 1000 and passes; Math.round absorbs float error
                    // in the product.
                    if (Math.round(mWithdrawAmt * 100) > mCurrentAmt) {
                        AppUtils.showToast("提现金额不能大于您的余额");
                        return;
                    }
                    apply(Math.round(mWithdrawAmt * 100), mPassport);
                }
            }
        });

        // Paired with the unregister in onDestroyView, so each view lifetime holds one
        // registration.
        EventBus.getDefault().register(this);

        // Only the first ad is used, and only if it has a title; otherwise the banner keeps its
        // layout visibility.
        List<Ads> bannerAds = BeiBeiAdsManager.getInstance().loadAds(
                BeiBeiAdsManager.AdsType.WithdrawBanners);
        if (bannerAds != null && !bannerAds.isEmpty()) {
            Ads ads = bannerAds.get(0);
            if (!TextUtils.isEmpty(ads.title)) {
                mBanner.setVisibility(View.VISIBLE);
                mBannerText.setText(ads.title);
            }
        }

        return mFragmentView;
    }

    /**
     * Warns about the Alipay fee on withdrawals of 10 yuan or less; only the positive button calls
     * apply, and the negative one just dismisses.
     */
    private void showDialog(final int amt, final String passport) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("10元以下(含10元)，支付宝会收取一元手续费。是否确认提现?").setNegativeButton(
                "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                apply(amt, passport);
            }
        });
        builder.show();
    }

    /**
     * Each call builds and queues a new request and replaces mApplyRequest; the result arrives in
     * mApplyListener.
     */
    final void apply(final int amt, String passport) {
        mApplyRequest = new ApplyWithdrawalsRequest();
        mApplyRequest.setApplyAmt(amt).setPassport(passport);
        mApplyRequest.setRequestListener(mApplyListener);
        WeShopApplication.getApp().getRequestQueue().add(mApplyRequest);
    }

    final void getAuthCode() {
        // A new code request goes out only when none exists or the last one has finished, so taps
        // during a pending request do nothing.
        if (mGetAuthCodeRequest == null || mGetAuthCodeRequest.isFinished) {
            mGetAuthCodeRequest = new GetAuthCodeRequest();
            mGetAuthCodeRequest.setKey("c2c_withdraw");
            mGetAuthCodeRequest.setRequestListener(mGetAuthCodeRequestListener);
            addRequestToQueue(mGetAuthCodeRequest, true);
        }
    }

    private ApiRequestListener<CommonData> mGetAuthCodeRequestListener = new ApiRequestListener<CommonData>() {
        @Override
        public void onComplete() {
        }

        @Override
        public void onSuccess(CommonData response) {
            // The server's message is shown whether or not the send succeeded.
            AppUtils.showToast(response.message);

            if (response.success) {
                // Any running countdown is cancelled before a fresh one starts, so two timers
                // never update the button at once.
                if (myCount != null) {
                    myCount.cancel();
                }
                myCount = new MyCount(60000, 1000);
                myCount.start();//开始计时
            }
        }
        @Override
        public void onError(Exception e) {
            ((BaseActivity)getActivity()).showExceptionMessage(e);
        }
    };

    private ApiRequestListener<CommonData> mApplyListener = new ApiRequestListener<CommonData>() {
        @Override
        public void onComplete() {
        }
        @Override
        public void onSuccess(CommonData response) {
            AppLog.error("@@@@", response.message);
            if (response.success) {
                AppUtils.showToastRes(R.string.operation_success);
                // Rounded to fen as the request sends it.
                mCurrentAmt -= Math.round(mWithdrawAmt * 100);
                mTvCurrentAmt.setText(String.format("%.2f元", (mCurrentAmt / 100.0f)));
                UserInfoModel user = WeShopApplication.getApp().getUserInfo();
                if (user != null) {
                    // The balance is set locally to the new remainder, before the server refresh.
                    user.mBalance = mCurrentAmt;
                    WeShopApplication.getApp().setUserInfo(user);
                }
                // Then a server refresh is asked for, and the host, which must be a
                // WithdrawActivity, swaps to the withdrawal list.
                UserInfoManager.getInstance().refreshAllInfo(getActivity());
                ((WithdrawActivity)getActivity()).fragmentManager.replaceFragment(MyWithdrawFragment.class.getName(),null);
            } else {
                // A refusal shows the server's message and leaves the balance untouched.
                AppUtils.showToast(response.message);
            }
        }
        @Override
        public void onError(Exception e) {
            // Skipped when the fragment is no longer attached, since handling needs the activity.
            if (getActivity() != null)
                ((BaseActivity)getActivity()).handleException(e);
        }
    };

    MyCount myCount;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the bind screen launched with code 1000 updates the account, and the
        // returned text is shown unmasked.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000)
            mTvAliAccount.setText(data.getStringExtra("ali_pay"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mApplyRequest != null) {
            mApplyRequest.finish();
        }
        if (mGetAuthCodeRequest != null) {
            mGetAuthCodeRequest.finish();
        }

        // The timer is cancelled and cleared because its ticks call getString, which needs an
        // attached fragment.
        if (myCount != null) {
            myCount.cancel();
            myCount = null;
        }
    }

    /**
     * EventBus calls this on the main thread for each posted AdsConfig; when withdraw banners are
     * enabled it repeats the banner load from onCreateView.
     */
    public void onEventMainThread(AdsConfig adsConfig) {
        if (adsConfig.enabled
                && adsConfig.adsType == BeiBeiAdsManager.AdsType.WithdrawBanners) {
            List<Ads> bannerAds = BeiBeiAdsManager.getInstance().loadAds(
                    BeiBeiAdsManager.AdsType.WithdrawBanners);
            if (bannerAds != null && !bannerAds.isEmpty()) {
                Ads ads = bannerAds.get(0);
                if (!TextUtils.isEmpty(ads.title)) {
                    mBanner.setVisibility(View.VISIBLE);
                    mBannerText.setText(ads.title);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering as the view is torn down stops banner events from reaching views that are
        // going away.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Drives the code button: each tick disables it and shows the whole seconds left, e.g. 59000
     * ms remaining reads "(59)..." before the label, and finishing enables it again with the plain
     * label.
     */
    class MyCount extends CountDownTimer{
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (mBtnGetAuthCode != null) {
                mBtnGetAuthCode.setEnabled(true);
                mBtnGetAuthCode.setText(getString(R.string.get_auth_code));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mBtnGetAuthCode != null) {
                mBtnGetAuthCode.setEnabled(false);
                mBtnGetAuthCode.setText("("+millisUntilFinished / 1000+")..."+getString(R.string.get_auth_code));
            }
        }
    }
}
