/*
 * Turns a fling into a swipe callback. The distance threshold is fixed in pixels once, from 100
 * dp, and a fling counts only when it is long enough, mostly sideways and fast enough.
 */
package com.valsaro.weshop.utils;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Tells a screen of a horizontal swipe: a fling mostly sideways and long enough.
 */
public class BeibeiGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final int MIN_DISTANCE_DP = 100;
    private static final int MIN_VELOCITY = 200;

    private final int mMinDistance;
    private final SwipeListener mListener;

    public BeibeiGestureListener(Activity activity, SwipeListener listener) {
        mMinDistance = AppUtils.dpToPx(activity, MIN_DISTANCE_DP);
        mListener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // The sideways travel must be at least twice the vertical travel: 300 px across with 120
        // px down passes, and with 160 px down it fails. MIN_VELOCITY is in pixels per second.
        if (Math.abs(dx) < mMinDistance || Math.abs(dx) < Math.abs(dy) * 2
                || Math.abs(velocityX) < MIN_VELOCITY) {
            return false;
        }
        return dx > 0 ? mListener.onRight() : mListener.onLeft();
    }
}
