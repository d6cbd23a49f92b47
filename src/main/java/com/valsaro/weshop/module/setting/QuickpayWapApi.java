/*
 * A singleton that turns a bank card number into a payment page: it asks the server for a pay URL
 * and opens it in QuickpayWebViewActivity. As a PayListener it passes success and failure on to
 * its own mPayListener when one is set. The Activity given to pay is stored in mContext for
 * launching the page, and the map-based pay does nothing.
 */
package com.valsaro.weshop.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.BeiBeiLog;
import com.valsaro.weshop.utils.IntentUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Map;

/**
 * 通过银行卡号获取支付url并打开wap支付页面
 *
 */
public class QuickpayWapApi extends AbstractPayApi implements AbstractPayApi.PayListener {
    public static final String TAG = "QuickPayWapApi";
    /**
     * Eagerly created single instance; the pending request and the context are shared by every
     * caller.
     */
    private static QuickpayWapApi sInstance = new QuickpayWapApi();
    private AuthBankNumberRequest mAuthBankNumberRequest;
    private IWXAPI mWxApi;

    private void debug(String text) {
        AppUtils.showToast(text);
        BeiBeiLog.d("wxpay", text);
    }

    @Override
    public void onPaySuccess(String msg) {
        if (mPayListener != null) {
            mPayListener.onPaySuccess(msg);
        }
    }

    @Override
    public void onPayFailed(String msg) {
        if (mPayListener != null) {
            mPayListener.onPayFailed(msg);
        }
    }

    private QuickpayWapApi() {
    }

    public static QuickpayWapApi getInstance() {
        return sInstance;
    }

    @Override
    protected void pay(Map<String, String> map) {

    }

    /**
     * mPayListener must be set before calling, since an empty number and request errors report to
     * it without a null check.
     */
    public void pay(Activity context, String bankNumber) {
        this.mContext = context;
        // 银行卡号为空，支付失败
        if (TextUtils.isEmpty(bankNumber)) {
            mPayListener.onPayFailed("连连支付失败[参数缺失]");
        } else {
            // 请求服务器获取支付url
            if (mAuthBankNumberRequest != null && !mAuthBankNumberRequest.isFinished) {
                mAuthBankNumberRequest.finish();
                mAuthBankNumberRequest = null;
            }
            mAuthBankNumberRequest = new AuthBankNumberRequest();
            mAuthBankNumberRequest.setBankNumber(bankNumber);
            mAuthBankNumberRequest.setRequestListener(new ApiRequestListener<BankNumberResult>() {

                @Override
                public void onComplete() {
                }

                @Override
                public void onSuccess(BankNumberResult result) {
                    // A null result is ignored; a server failure or a missing URL shows the server
                    // message as a toast instead of notifying the pay listener.
                    if (result != null) {
                        if (result.isSuccess && result.mPayUrl != null) {
                            jumpToTenpayWebView(result.mPayUrl);
                        } else {
                            AppUtils.showToast(result.mMessage);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    mPayListener.onPayFailed("获取支付url失败");
                }
            });
            WeShopApplication.getApp().getRequestQueue().add(mAuthBankNumberRequest);
        }
    }

    /**
     * The URL travels to the web view under the "url" extra, started with a left-side entry
     * animation.
     */
    final void jumpToTenpayWebView(String url) {
        Intent intent = new Intent(mContext, QuickpayWebViewActivity.class);
        intent.putExtra("url", url);
        IntentUtils.startActivityAnimFromLeft(mContext, intent);
    }
}
