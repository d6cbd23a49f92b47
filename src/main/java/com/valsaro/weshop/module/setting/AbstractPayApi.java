/*
 * Base for payment channels: doPay stores the Activity and hands the parameters to the subclass's
 * pay. Results travel as broadcasts on ACTION_PAY_RESULT carrying an "id" and an optional "msg"
 * and "data". enableReceiver registers a receiver on that action which maps the id to a
 * PayListener success or failure, and finish unregisters it. mContext is set only by doPay, so
 * doPay must run before enableReceiver, sendBroadcast or finish is used.
 */
package com.valsaro.weshop.module.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import java.util.Map;

public abstract class AbstractPayApi {

    public interface PayListener {
        public void onPaySuccess(String orderId);

        public void onPayFailed(String msg);
    }

    public static final String ACTION_PAY_RESULT = "com.valsaro.beibei.pay.result";

    public static final int ID_PAY_OK = 0;
    public static final int ID_PAY_FAILD = 1;

    protected Activity mContext;
    protected PayListener mPayListener;
    protected BroadcastReceiver mReceiver;
    /**
     * Only stored here for subclasses; no code in this class reads it.
     */
    protected boolean isAlipayWebBank = false; //是否从支付宝网银支付

    public void setIsAlipayWebBank(boolean isAlipayWebBank){
        this.isAlipayWebBank = isAlipayWebBank;
    }

    /**
     * 进行支付操作
     */
    public void doPay(Activity context, Map<String, String> params) {
        this.mContext = context;
        pay(params);
    }

    protected abstract void pay(Map<String, String> params);

    public void setListener(PayListener listener) {
        mPayListener = listener;
    }

    protected void sendBroadcast(String action, int id) {
        Intent intent = new Intent(action);
        intent.putExtra("id", id);
        mContext.sendBroadcast(intent);
    }

    protected void sendBroadcast(String action, int id, String msg) {
        Intent intent = new Intent(action);
        intent.putExtra("id", id);
        intent.putExtra("msg", msg);
        mContext.sendBroadcast(intent);
    }

    protected void sendBroadcast(String action, int id, String msg, Parcelable data) {
        Intent intent = new Intent(action);
        intent.putExtra("id", id);
        intent.putExtra("msg", msg);
        intent.putExtra("data", data);
        mContext.sendBroadcast(intent);
    }

    protected IntentFilter makeReceiverFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PAY_RESULT);
        return filter;
    }

    /**
     * Calling this again while a receiver is registered does nothing, so each instance has at most
     * one registered receiver until finish clears it.
     */
    public void enableReceiver() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    doReceive(intent);

                }
            };
            mContext.registerReceiver(mReceiver, makeReceiverFilter());
        }
    }

    protected void doReceive(Intent intent) {
        if (ACTION_PAY_RESULT.equals(intent.getAction())) {
            // A missing id defaults to ID_PAY_FAILD, and any id other than ID_PAY_OK counts as a
            // failure. On success, the "msg" extra is passed as the order id. For example, id 0
            // with msg "A1" calls onPaySuccess("A1"), while id 7 calls onPayFailed.
            int id = intent.getIntExtra("id", ID_PAY_FAILD);
            String msg = intent.getStringExtra("msg");
            switch (id) {
                case ID_PAY_OK:
                    if (mPayListener != null) {
                        mPayListener.onPaySuccess(msg);
                    }
                    break;
                default:
                    if (mPayListener != null) {
                        mPayListener.onPayFailed(msg);
                    }
                    break;
            }
        }
    }

    public void finish() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
