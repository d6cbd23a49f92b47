/*
 * Static helper that runs Runnables later by posting them to a shared AnimationHandler, either
 * about one frame from now or after a given delay.
 */
package com.valsaro.weshop.views;

import android.os.Handler;
import android.os.Message;

public class FrameAnimationController {

    private static final Handler handler = new AnimationHandler();

    /**
     * Integer division gives 16 ms, about one frame at 60 fps.
     */
    public static final int ANIMATION_FRAME_DURATION = 1000 / 60;

    private FrameAnimationController() {
        // Throws so the class cannot be instantiated, even through reflection.
        throw new UnsupportedOperationException();
    }

    public static void requestAnimationFrame(final Runnable runnable) {
        Message msg = new Message();
        // Both methods tag the message with what 1000 and carry the runnable as its object.
        msg.what = 1000;
        msg.obj = runnable;
        handler.sendMessageDelayed(msg, ANIMATION_FRAME_DURATION);
    }

    public static void requestFrameDelay(final Runnable runnable, long delayMills) {
        Message msg = new Message();
        msg.what = 1000;
        msg.obj = runnable;
        handler.sendMessageDelayed(msg, delayMills);
    }

}
