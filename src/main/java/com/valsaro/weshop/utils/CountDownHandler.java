package com.valsaro.weshop.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

class CountDownHandler extends Handler {
	final CountDownTimer timer;

	CountDownHandler(CountDownTimer timer) {
		super();
		this.timer = timer;
	}

	@Override
	public void handleMessage(Message msg) {

		// The timer's lock is held while its end time is read and the next tick is scheduled.
		synchronized (timer) {
			final long millisLeft = timer.mStopTimeInFuture
				- SystemClock.elapsedRealtime();

			// All timing uses elapsedRealtime, so wall-clock changes do not shift the countdown.
			if (millisLeft <= 0) {
				timer.onFinish();
			} else if (millisLeft < timer.mCountdownInterval) {
				// less than one interval left: tick, then delay until done
				timer.onTick(millisLeft);

				// The final tick is followed by one message at the end time, which calls onFinish.
				sendMessageDelayed(obtainMessage(1), millisLeft);
			} else {
				long lastTickStart = SystemClock.elapsedRealtime();
				timer.onTick(millisLeft);

				// take into account user's onTick taking time to
				// execute
				long delay = lastTickStart + timer.mCountdownInterval
					- SystemClock.elapsedRealtime();

				// special case: user's onTick took more than interval
				// to complete, skip to next interval
				while (delay < 0)
					delay += timer.mCountdownInterval;

				// With a 1000 ms interval, a 2500 ms onTick gives delay -1500, which the loop
				// raises to 500.
				if (!timer.mCancelled) {
					sendMessageDelayed(obtainMessage(1), delay);
				}
			}

		}
	}
}
