/*
 * Holds a countdown's length, tick interval and end time, and passes the countdown to a
 * CountDownHandler through message 1. start fixes the end time on the elapsed-realtime clock and
 * posts the first message. cancel sets mCancelled and drops pending messages. Both methods are
 * synchronized on the timer, so the flag and the message queue change together.
 */
package com.valsaro.weshop.utils;

import android.os.SystemClock;

/**
 * Counts down to a time in the future, with a tick every interval on the thread that started it;
 * unlike the platform's timer it can be cancelled from within onTick.
 */
public abstract class CountDownTimer {

    final long mMillisInFuture;
    final long mCountdownInterval;
    long mStopTimeInFuture;
    boolean mCancelled = false;

    private final CountDownHandler mHandler = new CountDownHandler(this);

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        mCancelled = true;
        mHandler.removeMessages(1);
    }

    public final synchronized CountDownTimer start() {
        mCancelled = false;
        // A zero or negative length calls onFinish at once, on the caller's thread, with no tick.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(1));
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
