/*
 * Drives DragLayout's dragging through ViewDragHelper. Any child can be captured; the captured
 * child is kept in layout.dragView until release, and each position change invalidates the layout
 * so it redraws. Release notifies the layout's dragReleasedListener with the layout's last touch
 * coordinates. Edge drags recapture dragView when interception is enabled, and the enabled flags
 * decide whether positions are clamped to the layout's padded bounds or left to the default
 * clamping.
 */
package com.valsaro.weshop.views;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

class DragLayoutDragCallback extends ViewDragHelper.Callback {
    final DragLayout layout;

    DragLayoutDragCallback(DragLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        // Accepting every child lets a drag start on whichever view is touched.
        return true;
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        layout.invalidate();
    }

    @Override
    public void onViewCaptured(View capturedChild, int activePointerId) {
        super.onViewCaptured(capturedChild, activePointerId);
        // Stored so the clamp methods can read its size and onEdgeDragStarted can capture it
        // again.
        layout.dragView = capturedChild;
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        super.onViewReleased(releasedChild, xvel, yvel);

        // Cleared before the listener runs, so during the callback the layout reports no active
        // drag view.
        layout.dragView = null;
        if (layout.dragReleasedListener != null) {
            layout.dragReleasedListener.onDragReleased(releasedChild, layout.touchX, layout.touchY);
        }
    }

    @Override
    public void onEdgeTouched(int edgeFlags, int pointerId) {
        super.onEdgeTouched(edgeFlags, pointerId);
    }

    @Override
    public void onEdgeDragStarted(int edgeFlags, int pointerId) {
        if (layout.interceptEnabled && layout.dragView != null) {
            layout.dragHelper.captureChildView(layout.dragView, pointerId);
        }
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        int ret = 0;
        if (layout.rightEnabled) {
            final int topBound = layout.getPaddingTop();
            // Keeps the whole child inside the layout: with a 1000px layout and a 200px child, top
            // is clamped to [paddingTop, 800].
            final int bottomBound = layout.getHeight() - layout.dragView.getHeight();

            final int newTop = Math.min(Math.max(top, topBound), bottomBound);

            ret = newTop;
        } else {
            // Vertical movement is clamped to bounds only when rightEnabled; otherwise the base
            // callback's result is used, which is 0 and pins the top.
            ret = super.clampViewPositionVertical(child, top, dy);
        }
        return ret;
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        int ret = 0;
        // Any of the three flags lets the child move horizontally within [paddingLeft, width minus
        // child width].
        if (layout.topEnabled || layout.leftEnabled || layout.interceptEnabled) {
            final int leftBound = layout.getPaddingLeft();
            final int rightBound = layout.getWidth() - layout.dragView.getWidth();

            final int newLeft = Math.min(Math.max(left, leftBound), rightBound);

            ret = newLeft;
        } else {
            ret = super.clampViewPositionHorizontal(child, left, dx);
        }
        return ret;
    }
}
