/*
 * Keeps one Matrix that maps the drawable into the view and always builds it the same way.
 * buildBaseMatrix first lays the picture out by the base scale type. A zoom factor is applied on
 * top, and fixTranslation then pulls the picture back into its bounds. New pictures, size changes
 * and scale type changes go through resetMatrix and setZoom, while pinch, double tap and drag edit
 * the matrix in place through zoomBy or a translation. Every change ends in setImageMatrix,
 * because the view draws with ScaleType.MATRIX throughout.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed (pinch, double tap) and moved (drag). The zoom is
 * relative to the picture as the scale type (FIT_CENTER or CENTER_CROP) first lays it out, and
 * stays between the minimum and maximum zoom.
 * <p>
 * With a crop boundary set, the picture always covers that rectangle, and {@link #getCropRect()}
 * gives the part of the picture inside it as fractions of the picture's size.
 */
public class TouchImageView extends ImageView {

    /**
     * The one transform for the picture. Every path edits this object and then hands it to
     * setImageMatrix; it is null only while ImageView's constructor is still running.
     */
    private final Matrix mMatrix = new Matrix();
    private ScaleType mBaseScaleType = ScaleType.FIT_CENTER;
    /**
     * Zoom on top of the base layout, kept between mMinZoom and mMaxZoom by setZoom, zoomBy and
     * resetMatrix. A value of 1 means the picture exactly as the scale type lays it out.
     */
    private float mZoom = 1f;
    private float mMinZoom = 1f;
    private float mMaxZoom = 3f;
    private float mDoubleTapZoom = 2f;
    /**
     * Held as a private copy; while it is null, the view's own rectangle serves as the bounds.
     */
    private RectF mCropBoundary;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        this(context, null, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set through super so that the override below does not take MATRIX as a new base scale
        // type.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector see the rest of the gesture, which
                // both drag and double tap need.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the finger's last step in reverse, hence the
                // negation. fixTranslation then stops the picture from leaving its bounds.
                mMatrix.postTranslate(-distanceX, -distanceY);
                fixTranslation();
                setImageMatrix(mMatrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between two zooms. From the minimum it goes to the double tap zoom,
                // never past mMaxZoom; from any other zoom it goes back to the minimum. The
                // equality test holds after a pinch down, because zoomBy stores the clamped limit
                // itself.
                float target = mZoom == mMinZoom ? Math.min(mDoubleTapZoom, mMaxZoom) : mMinZoom;
                zoomBy(target / mZoom, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // ImageView's constructor may set a scale type before mMatrix exists, and MATRIX is the
        // type this class runs on; both pass straight through.
        if (scaleType == ScaleType.MATRIX || mMatrix == null) {
            super.setScaleType(scaleType);
            return;
        }
        // the scale type only decides the first layout of the picture; zoom works from there
        mBaseScaleType = scaleType;
        super.setScaleType(ScaleType.MATRIX);
        resetMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /**
     * Later zooms read the new limit. The current zoom stays as it is until the next gesture or
     * reset.
     */
    public void setMaxZoom(float max) {
        mMaxZoom = max;
    }

    public void setMinZoom(float min) {
        mMinZoom = min;
    }

    public void setDoubleTapZoom(float zoom) {
        mDoubleTapZoom = zoom;
    }

    public float getCurrentZoom() {
        return mZoom;
    }

    /** The rectangle (in view pixels) that the picture must always cover; null for none. */
    public void setCropBoundary(RectF boundary) {
        // Copied, so later changes to the caller's rectangle have no effect until this is called
        // again.
        mCropBoundary = boundary == null ? null : new RectF(boundary);
        fixTranslation();
        setImageMatrix(mMatrix);
    }

    /** Zooms to the given factor, about the centre of the crop boundary (or of the view). */
    public void setZoom(float zoom) {
        // Clamped first. If buildBaseMatrix has no picture or no size yet, the matrix is left
        // untouched and only mZoom changes.
        mZoom = Math.max(mMinZoom, Math.min(mMaxZoom, zoom));
        if (!buildBaseMatrix()) {
            return;
        }
        float cx = mCropBoundary != null ? mCropBoundary.centerX() : getWidth() / 2f;
        float cy = mCropBoundary != null ? mCropBoundary.centerY() : getHeight() / 2f;
        // Scaling about the view centre keeps the base layout's centring; the translation after it
        // moves the picture's centre onto cx, cy. Example: with a crop boundary centred at (200,
        // 300) in a 400 by 800 view, the picture's centre ends at (200, 300), and fixTranslation
        // then makes it cover the boundary.
        mMatrix.postScale(mZoom, mZoom, getWidth() / 2f, getHeight() / 2f);
        RectF image = getImageRect();
        mMatrix.postTranslate(cx - image.centerX(), cy - image.centerY());
        fixTranslation();
        setImageMatrix(mMatrix);
    }

    /**
     * The part of the picture inside the crop boundary (or the view), as fractions of the
     * picture's width and height, between 0 and 1.
     */
    public RectF getCropRect() {
        RectF image = getImageRect();
        RectF bounds = mCropBoundary != null ? mCropBoundary : new RectF(0, 0, getWidth(), getHeight());
        // Without a picture the mapped rectangle is empty, so the whole picture is reported.
        if (image.width() <= 0 || image.height() <= 0) {
            return new RectF(0, 0, 1, 1);
        }
        // Each edge of the bounds is measured from the picture's top left, in picture widths or
        // heights. Example: a picture mapped to left -100 with width 400, and bounds from 0 to
        // 200, give left 0.25 and right 0.75. Any part of the bounds outside the picture is
        // clamped to 0 or 1.
        return new RectF(clamp((bounds.left - image.left) / image.width()),
                clamp((bounds.top - image.top) / image.height()),
                clamp((bounds.right - image.left) / image.width()),
                clamp((bounds.bottom - image.top) / image.height()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event: the scale detector handles pinches, and the gesture
        // detector handles drags and double taps.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (getParent() != null && mZoom > mMinZoom) {
            // a zoomed picture keeps the drag from the pager around it
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always consumed while a picture is shown, so touches never reach the view's own click
        // handling.
        return true;
    }

    private static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }

    private void resetMatrix() {
        if (mMatrix == null) {
            // called from ImageView's constructor, before this class is set up
            return;
        }
        // Every reset returns to zoom 1, pulled into the limits; with a minimum of 1.5, the
        // picture starts at 1.5.
        mZoom = Math.max(mMinZoom, Math.min(mMaxZoom, 1f));
        setZoom(mZoom);
    }

    /** Lays the picture out by the scale type, with no zoom. False while there is nothing to lay out. */
    private boolean buildBaseMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        // A drawable with no intrinsic size reports -1, and a view that is not yet measured has
        // zero size; either leaves nothing to scale against.
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return false;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        float scale;
        // Example: a 200 by 100 picture in a 400 by 400 view scales by 2 under FIT_CENTER, giving
        // 400 by 200, and by 4 under CENTER_CROP, giving 800 by 400. Any other scale type is
        // handled as FIT_CENTER.
        if (mBaseScaleType == ScaleType.CENTER_CROP) {
            scale = Math.max(vw / dw, vh / dh);
        } else if (mBaseScaleType == ScaleType.CENTER) {
            scale = 1f;
        } else {
            scale = Math.min(vw / dw, vh / dh);
        }
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        // Centres the scaled picture. In the example above, the 400 by 200 picture moves down by
        // 100 and the 800 by 400 picture moves left by 200.
        mMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the zoom, then rescales the factor to what is left of the range. Example: zoom
        // 2.5, maximum 3 and pinch factor 1.5 give target 3 and an applied factor of 1.2, so the
        // matrix and mZoom stay in step.
        float target = Math.max(mMinZoom, Math.min(mMaxZoom, mZoom * factor));
        factor = target / mZoom;
        mZoom = target;
        mMatrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
        setImageMatrix(mMatrix);
    }

    private RectF getImageRect() {
        Drawable d = getDrawable();
        // Maps the picture's own bounds through the matrix, which gives where it lies in view
        // pixels; the result is empty when there is no drawable.
        RectF rect = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the picture on screen: it covers the crop boundary when there is one; otherwise a
     * picture smaller than the view is centred and a larger one leaves no gap at its edges.
     */
    private void fixTranslation() {
        if (getDrawable() == null) {
            return;
        }
        RectF image = getImageRect();
        RectF bounds = mCropBoundary != null ? mCropBoundary : new RectF(0, 0, getWidth(), getHeight());
        // A picture smaller than the crop boundary on either axis is first scaled up about the
        // boundary's centre. It uses the larger of the two needed ratios, so the picture covers
        // both axes.
        if (mCropBoundary != null && image.width() > 0 && image.height() > 0
                && (image.width() < bounds.width() || image.height() < bounds.height())) {
            float cover = Math.max(bounds.width() / image.width(), bounds.height() / image.height());
            mMatrix.postScale(cover, cover, bounds.centerX(), bounds.centerY());
            image = getImageRect();
        }
        // Each axis is corrected on its own, and the two shifts are applied in one translation.
        float dx = fixAxis(image.left, image.right, bounds.left, bounds.right);
        float dy = fixAxis(image.top, image.bottom, bounds.top, bounds.bottom);
        mMatrix.postTranslate(dx, dy);
    }

    private static float fixAxis(float start, float end, float min, float max) {
        float size = end - start;
        // Example: a picture from 20 to 60 in bounds from 0 to 100 shifts by 10, which centres it
        // at 50.
        if (size <= max - min) {
            // smaller than the view (or the crop boundary): centred on it
            return (min + max) / 2f - (start + end) / 2f;
        }
        // A larger picture may not leave a gap. From -150 to 50 in bounds from 0 to 100, it shifts
        // by 50 and ends at -100 to 100. A picture that already spans both edges is not moved.
        if (start > min) {
            return min - start;
        }
        if (end < max) {
            return max - end;
        }
        return 0;
    }
}
