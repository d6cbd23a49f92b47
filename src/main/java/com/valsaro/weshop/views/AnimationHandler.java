/*
 * Bound to the main looper, so the runnable runs on the UI thread; a message with another what, or
 * with an obj that is not a Runnable, is dropped.
 */
package com.valsaro.weshop.views;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The handler behind FrameAnimationController: runs the runnable that a frame message carries.
 */
class AnimationHandler extends Handler {

    AnimationHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1000 && msg.obj instanceof Runnable) {
            ((Runnable) msg.obj).run();
        }
    }
}
