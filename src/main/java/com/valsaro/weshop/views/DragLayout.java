/*
 * RelativeLayout that routes touches through a ViewDragHelper so its children can be dragged,
 * while still turning short taps on a child into clicks. onInterceptTouchEvent decides on
 * ACTION_DOWN whether to take the gesture. onTouchEvent feeds every event it receives to the
 * helper, tracks the down point and reports touches that land on no child to an OnTouchUpListener.
 * Both methods share the down point fields.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class DragLayout extends RelativeLayout {

    boolean interceptEnabled = false;

    boolean topEnabled = true;

    boolean leftEnabled = true;

    boolean rightEnabled = true;

    final ViewDragHelper dragHelper;

    View dragView;

    private OnTouchUpListener touchUpListener;

    OnDragReleasedListener dragReleasedListener;

    /**
     * Last touch position seen by onTouchEvent, in this layout's coordinates.
     */
    float touchX;

    float touchY;

    /**
     * Where the current gesture went down; both touch methods write it and tap detection reads it.
     */
    private float downX;

    private float downY;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sensitivity 1.0 keeps the helper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1.f, new DragLayoutDragCallback(this));
    }

    public void setOnTouchUpListener(OnTouchUpListener listener) {
        this.touchUpListener = listener;
    }

    public void setmOnDragReleasedListener(OnDragReleasedListener mOnDragReleasedListener) {
        this.dragReleasedListener = mOnDragReleasedListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        int action = MotionEventCompat.getActionMasked(ev);

        // Every event except ACTION_DOWN cancels any drag in progress and leaves interception to
        // RelativeLayout.
        if (action != MotionEvent.ACTION_DOWN) {
            dragHelper.cancel();
            result = super.onInterceptTouchEvent(ev);
        } else if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) {
            float x = ev.getX();
            float y = ev.getY();
            boolean isDraging;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;

                    // A down on empty space falls back to the default behavior; a down on a child
                    // is intercepted if the helper asks for it or the point is inside that child.
                    View touchedView = dragHelper.findTopChildUnder((int) x, (int) y);
                    if (touchedView == null)
                        return super.onInterceptTouchEvent(ev);
                    isDraging = dragHelper.isViewUnder(touchedView, (int) x, (int) y);
                    break;

                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(x - downX);
                    float dy = Math.abs(y - downY);
                    final int slop = dragHelper.getTouchSlop();

                    if (dy > slop && dx > dy) {
                        dragHelper.cancel();
                        return result;
                    }
                    // fall through
                default:
                    isDraging = false;
                    break;
            }
            if (dragHelper.shouldInterceptTouchEvent(ev) || isDraging) {
                result = true;
            }
        } else {
            dragHelper.cancel();
        }
        return result;
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        int event = action & MotionEvent.ACTION_MASK;

        touchX = e.getX();
        touchY = e.getY();
        // Every event goes to the helper first, so drags keep working even when no child is under
        // the finger.
        dragHelper.processTouchEvent(e);
        View touchedView = dragHelper.findTopChildUnder((int) touchX, (int) touchY);

        if(touchedView == null){
            // Called for every event on empty space, whatever its action, with the touch position.
            if (touchUpListener != null) {
                touchUpListener.onTouchUp(touchX,touchY);
            }
            return super.onTouchEvent(e);
        }
        boolean underTap = dragHelper.isViewUnder(touchedView, (int) touchX, (int) touchY);
        switch (event) {
            case MotionEvent.ACTION_DOWN:
                downX = touchX;
                downY = touchY;
                break;
            case MotionEvent.ACTION_UP:
                float dx = touchX - downX;
                float dy = touchY - downY;
                final int slop = dragHelper.getTouchSlop();
                // A tap is an up within the slop radius of the down point: with slop 8, a move of
                // 3 by 4 gives 25 < 64 and clicks the child.
                if (dx * dx + dy * dy < slop * slop && underTap) {
                    touchedView.performClick();
                }
                break;
            default:
                break;
        }
        // The event is consumed only while the point is both under the child according to the
        // helper and inside the child's on-screen bounds.
        return underTap && isTouchInView(touchedView, (int) touchX, (int) touchY);
    }

    /**
     * 是否位于该view内
     */
    private boolean isTouchInView(View v, int touchX, int touchY) {
        int[] vLocation = new int[2];
        v.getLocationOnScreen(vLocation);
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        // Local touch coordinates become screen coordinates by adding this layout's screen
        // position, then are compared with the child's screen rectangle, with the right and bottom
        // edges excluded.
        int x = location[0] + touchX;
        int y = location[1] + touchY;
        return x >= vLocation[0] && x < vLocation[0] + v.getWidth() && y >= vLocation[1]
                && y < vLocation[1] + v.getHeight();
    }

    public interface OnTouchUpListener {
        void onTouchUp(float x, float y);
    }

    public interface OnDragReleasedListener {
        void onDragReleased(View releasedChild, float xvel, float yvel);
    }
}
