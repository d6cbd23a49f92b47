/*
 * Countdown timer that polls the real-name auth status for one order id. Each tick sends a fresh
 * AuthStatusPollRequest, stored in the fragment's shared mAuthStatusPollRequest field, with a
 * StatusRequestListener that reacts to the answer. The isChange flag decides what happens without
 * a success: if true, a non-success answer shows failure; if false, polling runs on until onFinish
 * posts RealNameTimeOutEvent.
 */
package com.valsaro.weshop.module.setting;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.utils.CountDownTimer;

import de.greenrobot.event.EventBus;

class PoolQueryTask extends CountDownTimer {

    final RealNameAuthBankFragment fragment;
    private boolean isChange;
    private String mOuterid;

    public PoolQueryTask(RealNameAuthBankFragment fragmentIn, long millisInFuture, long countDownInterval, String outermId, boolean isChange) {
        super(millisInFuture, countDownInterval);
        fragment = fragmentIn;
        mOuterid = outermId;
        this.isChange = isChange;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Ends a still-running earlier request so that at most one poll is in flight for the
        // fragment.
        if (fragment.mAuthStatusPollRequest != null && !fragment.mAuthStatusPollRequest.isFinished) {
            fragment.mAuthStatusPollRequest.finish();
        }
        fragment.mAuthStatusPollRequest = new AuthStatusPollRequest();
        fragment.mAuthStatusPollRequest.setSupportCache(false);
        fragment.mAuthStatusPollRequest.setOutid(mOuterid);
        fragment.mAuthStatusPollRequest.setRequestListener(new StatusRequestListener(fragment, isChange));
        WeShopApplication.getApp().getRequestQueue().add(fragment.mAuthStatusPollRequest);
    }

    @Override
    public void onFinish() {
        if (fragment.mAuthStatusPollRequest != null && !fragment.mAuthStatusPollRequest.isFinished) {
            fragment.mAuthStatusPollRequest.finish();
            fragment.mAuthStatusPollRequest = null;
        }
        if (!isChange) {
            EventBus.getDefault().post(new RealNameTimeOutEvent());
        }
        fragment.mWaitingDialog.dismiss();
    }

    /**
     * pollTrade calls this before starting a replacement task; unlike onFinish, it posts no
     * timeout event.
     */
    public void finish() {
        if (fragment.mAuthStatusPollRequest != null && !fragment.mAuthStatusPollRequest.isFinished) {
            fragment.mAuthStatusPollRequest.finish();
            fragment.mAuthStatusPollRequest = null;
        }
        fragment.mWaitingDialog.dismiss();
        cancel();
    }
}
