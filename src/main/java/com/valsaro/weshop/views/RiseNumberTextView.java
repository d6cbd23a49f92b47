/*
 * Keeps a target number and a duration, set through chainable setters. start then builds a
 * ValueAnimator from zero to the target and gives each frame to an update listener. Floats use
 * RiseNumberFormatUpdateListener and ints use RiseNumberPlainUpdateListener, each built with this
 * view. state keeps a second start from beginning while one is running. numberFormat and listener
 * are package fields, readable from outside this class.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import java.text.DecimalFormat;

/**
 * A TextView that counts up from zero to a number: withNumber, then setDuration, then start.
 * A float is shown with two decimals, an int as it is.
 */
public class RiseNumberTextView extends TextView implements RiseNumberBase {

    /** Called once the count has reached its number. */
    public interface EndListener {
        void onEndFinish();
    }

    private static final int STOPPED = 0;
    private static final int RUNNING = 1;

    /**
     * At least one integer digit and exactly two decimals: 3.5 shows as 3.50 and 0.256 as 0.26.
     */
    DecimalFormat numberFormat = new DecimalFormat("##0.00");
    int state = STOPPED;
    EndListener listener;

    private float mNumber;
    private boolean mIsFloat;
    private long mDuration = 1500;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isRunning() {
        return state == RUNNING;
    }

    @Override
    public RiseNumberTextView withNumber(int number) {
        mNumber = number;
        // Overwrites any earlier float, so the last withNumber call decides both the value and the
        // mode.
        mIsFloat = false;
        return this;
    }

    @Override
    public RiseNumberTextView withNumber(float number) {
        mNumber = number;
        mIsFloat = true;
        return this;
    }

    @Override
    public RiseNumberTextView setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    @Override
    public void setOnEnd(EndListener callback) {
        listener = callback;
    }

    @Override
    public void start() {
        // A start while counting is ignored, along with any number or duration set in the
        // meantime.
        if (isRunning()) {
            return;
        }
        state = RUNNING;
        ValueAnimator animator;
        if (mIsFloat) {
            animator = ValueAnimator.ofFloat(0, mNumber);
            animator.addUpdateListener(new RiseNumberFormatUpdateListener(this));
        } else {
            animator = ValueAnimator.ofInt(0, (int) mNumber);
            animator.addUpdateListener(new RiseNumberPlainUpdateListener(this));
        }
        // 1500 ms unless setDuration was called before start.
        animator.setDuration(mDuration);
        animator.start();
    }
}
