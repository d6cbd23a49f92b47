/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase of chrisbanes'
 * Android-PullToRefresh (served only as an apklib, so no jar is on the class path).
 * A small working replacement with only the members that the app's code calls: a vertical layout
 * with a header line above the refreshable view; pulling down from the top past a threshold and
 * letting go starts a refresh and calls the OnRefreshListener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two modes here, unlike the library, which also has pull-from-end, both-ends and
     * manual-refresh-only modes.
     */
    public enum Mode {
        /** Pulling does nothing. */
        DISABLED,
        /** Pulling down from the top of the view refreshes. */
        PULL_FROM_START
    }

    public enum AnimationStyle {
        ROTATE, FLIP
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final String LABEL_PULL = "下拉刷新";
    private static final String LABEL_RELEASE = "松开刷新";
    private static final String LABEL_REFRESHING = "正在刷新...";

    protected T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private TextView mHeaderView;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    private float mInitialY;
    private int mTouchSlop;
    private int mThreshold;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        mMode = mode;
        init(context, null);
    }

    /**
     * The style argument is ignored in this stub; the library uses it to choose a rotating or
     * flipping loading indicator.
     */
    public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
        super(context);
        mMode = mode;
        init(context, null);
    }

    /**
     * Layout attributes are only handed on to createRefreshableView here; the library also reads
     * its own pull-to-refresh attributes, such as mode and animation style, from them.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);

        // The header is a plain text line with fixed labels, and a pull only grows its padding,
        // whereas the library shows an animated loading layout and scrolls the whole view.
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setVisibility(View.GONE);
        super.addView(mHeaderView, -1, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /** Creates the view that scrolls inside this one (the list). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its top, so that a pull down can start. */
    protected boolean isReadyForPull() {
        return !mRefreshableView.canScrollVertically(-1);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows the refreshing state and calls the refresh listener, as a finished pull does. */
    public final void setRefreshing() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mHeaderView.setText(LABEL_REFRESHING);
        mHeaderView.setPadding(0, mThreshold / 3, 0, mThreshold / 3);
        mHeaderView.setVisibility(View.VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    /** Ends the refreshing state: the header is hidden again. */
    public final void onRefreshComplete() {
        // The header vanishes at once, where the library scrolls it away with an animation.
        mRefreshing = false;
        mIsBeingDragged = false;
        mHeaderView.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && isReadyForPull() && ev.getY() - mInitialY > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    mInitialY = ev.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mInitialY;
                if (!mIsBeingDragged && dy > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    int pulled = (int) Math.max(0, dy / 2);
                    mHeaderView.setText(pulled >= mThreshold / 2 ? LABEL_RELEASE : LABEL_PULL);
                    mHeaderView.setPadding(0, pulled / 2, 0, pulled / 2);
                    mHeaderView.setVisibility(View.VISIBLE);
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    float dy = ev.getY() - mInitialY;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy / 2 >= mThreshold / 2) {
                        setRefreshing();
                    } else {
                        mHeaderView.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
