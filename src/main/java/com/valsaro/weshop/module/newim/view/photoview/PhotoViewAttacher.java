/*
 * Adds zoom and pan to an ImageView by keeping it in matrix mode and composing three matrices. The
 * base matrix fits the drawable into the padded view, the support matrix collects the user's
 * gestures, and the draw matrix is their product set on the view. The touch listener feeds every
 * event to a scale detector and a gesture detector, which change the support matrix and reapply
 * it. A layout change or a call to update refits the picture and resets the support matrix, so any
 * zoom is lost.
 */
package com.valsaro.weshop.module.newim.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom, double-tap zoom, dragging of the zoomed picture and a tap
 * callback. The picture is first fitted into the view (its scale type), then the user's zoom
 * and drag are applied on top of that.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /** Called when the picture itself is tapped; x and y are fractions (0..1) of its width and height. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * Bounds for the gesture zoom held in mSuppMatrix; 1 means the fitted picture with no user
     * zoom.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    private final ImageView mImageView;
    /**
     * Fit of the drawable into the view, set only by update.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * User zoom and pan, applied in view coordinates after the base fit.
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * mBaseMatrix followed by mSuppMatrix; it is the matrix last given to the view and is also
     * used to find the picture's on-screen rectangle.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        // The view must draw through a matrix for setImageMatrix to have any effect.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageView.setOnTouchListener(this);
        mImageView.addOnLayoutChangeListener(this);
        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        RectF rect = getDisplayRect();
                        // Taps outside the drawn picture, such as on letterbox bars, are not
                        // reported. Example: a rect from 0 to 400 wide and a tap at x 100 gives
                        // 0.25.
                        if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                            mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                                    (e.getY() - rect.top) / rect.height());
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Toggles between the two levels: at scale 1 the target is 2 and the
                        // factor 2; at 2.5, reached by pinching, the target is 1 and the factor
                        // 0.4. The double-tap point stays fixed on screen.
                        float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                        float factor = target / getScale();
                        mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                        applyMatrix();
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        // Dragging is only taken while zoomed, so at scale 1 the scroll is not
                        // consumed and nothing moves.
                        if (getScale() > MIN_SCALE) {
                            mSuppMatrix.postTranslate(-dx, -dy);
                            applyMatrix();
                            return true;
                        }
                        return false;
                    }
                });
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        float scale = getScale();
                        // Zooming in is allowed only below MAX_SCALE and zooming out only above
                        // MIN_SCALE. Each step is checked before it is applied, so one step may
                        // end a little past the bound.
                        if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                            mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                            applyMatrix();
                        }
                        return true;
                    }
                });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // MATRIX is refused because the view has to stay in matrix mode; null is ignored too.
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX) {
            mScaleType = scaleType;
            update();
        }
    }

    public ImageView.ScaleType getScaleType() {
        return mScaleType;
    }

    /** The current zoom over the fitted picture (1 when not zoomed). */
    public float getScale() {
        // Only the X scale is read; gestures post uniform scales and translations only, so it
        // equals the Y scale.
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Fits the picture into the view again and drops the zoom; call after the drawable changes. */
    public void update() {
        Drawable d = mImageView.getDrawable();
        // The fit uses the area inside the padding.
        int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        // With no drawable, a zero-size drawable or a view not yet laid out, the base matrix stays
        // identity until a later layout change calls update again.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            Matrix.ScaleToFit fit;
            switch (mScaleType) {
                case FIT_START:
                    fit = Matrix.ScaleToFit.START;
                    break;
                case FIT_END:
                    fit = Matrix.ScaleToFit.END;
                    break;
                case FIT_XY:
                    fit = Matrix.ScaleToFit.FILL;
                    break;
                default:
                    fit = Matrix.ScaleToFit.CENTER;
                    break;
            }
            // Example: a 1000 by 500 picture in a 400 by 400 view under CENTER scales by 0.4 to
            // 400 by 200 and moves down 100 to centre it vertically.
            mBaseMatrix.setRectToRect(src, dst, fit);
        }
        // Runs even when no fit was made, so the reset matrices always reach the view.
        applyMatrix();
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Maps the drawable's bounds through the current draw matrix; the one RectF is reused on
        // every call.
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // postConcat puts the support matrix after the base fit, which is why the gesture focal
        // points can be given in view coordinates.
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event, so the scale detector is fed even when the gesture
        // detector consumes the event.
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled = mGestureDetector.onTouchEvent(event) || handled;
        // Claims the event whenever a picture is set, so the view keeps getting the rest of the
        // gesture even when no detector acted on its first event.
        return handled || mImageView.getDrawable() != null;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real change of bounds refits the picture; a layout pass with the same bounds
        // keeps the user's zoom.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            update();
        }
    }
}
