/*
 * Paints its own track and thumb from mPosition, a float from 0 to 1, instead of a button
 * drawable. setChecked, a drag release and a cancel set mTargetPosition and, when needed, queue a
 * SwitchButtonAnimationRunnable with FrameAnimationController; stepAnimation moves the thumb one
 * frame. A tap, or a drag released on the other side, is posted as a runnable, so its effect comes
 * after the touch event returns. The animating flag keeps a single frame loop going at a time.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track with a round thumb that slides to the right when checked.
 * A tap toggles it; a drag moves the thumb and, on release, it settles on the nearer side.
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_ON = Color.rgb(0x4c, 0xd9, 0x64);
    private static final int COLOR_OFF = Color.rgb(0xcc, 0xcc, 0xcc);

    /** True while the thumb is sliding to its side; the frame runnable steps it until then. */
    boolean animating;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    /** Thumb position, 0 at the left (off) to 1 at the right (on). */
    private float mPosition;
    /**
     * Where the thumb is heading: 0 or 1.
     */
    private float mTargetPosition;
    private float mDownX;
    /**
     * The thumb position at ACTION_DOWN; the drag offset is added to it.
     */
    private float mDownPosition;
    private boolean mDragging;
    private final int mTouchSlop;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movement within the system touch slop counts as a tap, not a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
        // No button drawable or background is set, because onDraw paints everything.
        setButtonDrawable(null);
        setBackgroundDrawable(null);
        // The thumb starts at its resting side, with no slide.
        mPosition = isChecked() ? 1 : 0;
        mTargetPosition = mPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // 52x30dp is the wanted size. resolveSize keeps it unless the spec is EXACTLY, or AT_MOST
        // with a smaller limit.
        int width = resolveSize((int) (52 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void setChecked(boolean checked) {
        // Read before super.setChecked, which updates isChecked().
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // Also slides when the state is unchanged but the thumb sits elsewhere, for example after
        // a drag released back on the same side.
        if (changed || mPosition != (checked ? 1 : 0)) {
            startAnimation(checked);
        }
    }

    private void startAnimation(boolean checked) {
        mTargetPosition = checked ? 1 : 0;
        // Leaves animating false, so the next setChecked after attaching starts a fresh frame
        // loop.
        if (getWindowToken() == null) {
            // not shown yet: no animation
            mPosition = mTargetPosition;
            animating = false;
            invalidate();
            return;
        }
        // A loop that is already running just picks up the new target.
        if (!animating) {
            animating = true;
            FrameAnimationController.requestAnimationFrame(new SwitchButtonAnimationRunnable(this));
        }
    }

    /** Moves the thumb one frame towards its side; ends the animation once there. */
    void stepAnimation() {
        // At 0.15 per frame, a full 0-to-1 slide takes about seven frames: six steps reach 0.90,
        // then the last 0.10 snaps into place.
        float step = 0.15f;
        if (Math.abs(mTargetPosition - mPosition) <= step) {
            mPosition = mTargetPosition;
            animating = false;
        } else {
            mPosition += mTargetPosition > mPosition ? step : -step;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // How far the thumb centre moves, from radius to width minus radius. It is at least 1, so
        // the division below is never by zero.
        float travel = Math.max(1, getWidth() - getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownPosition = mPosition;
                mDragging = false;
                // Keeps a scrolling parent from taking over the gesture while the thumb is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Pixels become position: with 44px of travel, a 22px drag right from 0 gives
                    // 0.5. The result is clamped to 0..1.
                    mPosition = Math.max(0, Math.min(1, mDownPosition + (event.getX() - mDownX) / travel));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // A release at exactly 0.5 counts as off.
                    boolean checked = mPosition > 0.5f;
                    if (checked == isChecked()) {
                        startAnimation(checked);
                    } else {
                        // Posted rather than applied here, so the state change runs after this
                        // touch event returns.
                        post(new SwitchButtonCheckRunnable(this, checked));
                    }
                } else {
                    // a tap: the click toggles the button
                    post(new SwitchButtonClickRunnable(this));
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // A cancelled gesture slides the thumb back to the current state.
                startAnimation(isChecked());
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float radius = h / 2f;
        mTrack.set(0, 0, w, h);
        // The track colour follows the thumb: at 0.5 it is halfway between grey and green.
        mPaint.setColor(blend(COLOR_OFF, COLOR_ON, mPosition));
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);
        // An 8% inset leaves a ring of track colour around the thumb.
        float inset = h * 0.08f;
        // The centre goes from radius to w - radius. In a 104x60 view at position 1, cx is 30 + 44
        // = 74.
        float cx = radius + (w - h) * mPosition;
        mPaint.setColor(isEnabled() ? Color.WHITE : Color.rgb(0xee, 0xee, 0xee));
        canvas.drawCircle(cx, radius, radius - inset, mPaint);
    }

    private static int blend(int from, int to, float f) {
        // Each channel is interpolated linearly; Color.rgb returns a fully opaque colour.
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.rgb(r, g, b);
    }
}
