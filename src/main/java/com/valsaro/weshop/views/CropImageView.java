/*
 * Shows an image under a centered crop rectangle of a chosen aspect ratio and dims everything
 * outside that rectangle. setImage records the view and image sizes, picks a scale type and calls
 * updateCropRect. updateCropRect sizes the rectangle and passes it, along with zoom limits, to the
 * TouchImageView base; setCropMode changes the ratio and recomputes through the same method. If
 * the view has not been laid out yet, setImage posts a CropImageSetRunnable holding the bitmap
 * instead. onDraw paints the mask and border from cropRect and adds nothing until the first
 * rectangle exists.
 */
package com.valsaro.weshop.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valsaro.weshop.R;

/**
 * 截图图片view<br/>
 */
public class CropImageView extends TouchImageView {

    private final Paint borderPaint = new Paint();
    private final Paint maskPaint = new Paint();

    /**
     * Crop area in view pixels; it stays null until updateCropRect first runs, which onDraw checks
     * for.
     */
    private RectF cropRect = null;

    /**
     * Aspect ratio as width:height parts; if either part is zero, the rectangle is empty.
     */
    private int aspectX = 1;
    private int aspectY = 1;

    private int viewWidth, viewHeight;
    private int imageWidth, imageHeight;
    /**
     * Height the image would have if scaled to the view width, used as the base for the minimum
     * zoom.
     */
    private int fittedHeight = 0;

    /** The stroke width of cropping rectangle. */
    private float strokeWidth;

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        init();
    }

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        borderPaint.setColor(getResources().getColor(R.color.menu_text));
        maskPaint.setARGB(125, 50, 50, 50);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        // With density 3, 2 dp becomes a 6 px border.
        strokeWidth = dpToPx(2);

    }

    /** Converts the given dp value in pixels. */
    private float dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return dp * scale;
    }

    /**
     * 设置截图模式 比例
     */
    public void setCropMode(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        updateCropRect();
    }

    public void setImage(Bitmap bitmap) {

        setImageBitmap(bitmap);
        viewWidth = getWidth();
        viewHeight = getHeight();

        // A view that has not been laid out reports 0 by 0, so the work is posted to run later
        // instead of using zero sizes.
        if (viewWidth == 0 && viewHeight == 0) {
            post(new CropImageSetRunnable(this, bitmap));
        } else {

            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();

            float imageRatio = (float) imageWidth / (float) imageHeight;
            float frameRatio = (float) viewWidth / (float) viewHeight;

            // Example: a 2000x1000 image (ratio 2) in a 1080x1920 view (ratio 0.5625) is wider
            // than the frame and gets FIT_CENTER.
            if (imageRatio > frameRatio) {
                setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // For that example, 1080 * 1000 / 2000 gives 540.
            fittedHeight = (int) ((float) (viewWidth * imageHeight) / imageWidth);
            updateCropRect();
        }
    }

    private void updateCropRect() {

        int cropRectWidth = 0;
        int cropRectHeight = 0;

        // Picks the largest rectangle of the ratio that fits the view, truncating by integer
        // division: 16:9 in 1080x1920 gives height min(607, 1920) = 607 and width 607 * 16 / 9 =
        // 1079.
        if (aspectX != 0 && aspectY != 0) {
            if (aspectX > aspectY) {
                cropRectHeight = Math.min(viewWidth * aspectY / aspectX, viewHeight);
                cropRectWidth = cropRectHeight * aspectX / aspectY;
            } else {
                cropRectWidth = Math.min(viewWidth, viewHeight * aspectX / aspectY);
                cropRectHeight = cropRectWidth * aspectY / aspectX;
            }
        }

        // Center the crop rectangle inside the view
        final int left = (viewWidth - cropRectWidth) / 2;
        // That rectangle lands at left (1080 - 1079) / 2 = 0 and top (1920 - 607) / 2 = 656.
        final int top = (viewHeight - cropRectHeight) / 2;

        cropRect = new RectF(left, top, cropRectWidth + left, cropRectHeight + top);

        float minZoom;

        float cropRatio = (float) aspectX / (float) aspectY;
        float bitmapRatio = (float) imageWidth / (float) imageHeight;

        // The minimum zoom makes the image just cover the rectangle along its limiting side: a 1:1
        // crop on the 2000x1000 image has ratio 1, below 2, so minZoom = 1080 / 540 = 2.
        if (cropRatio > bitmapRatio) {
            minZoom = cropRect.width() / viewWidth;
        } else {
            minZoom = cropRect.height() / fittedHeight;
        }

        setCropBoundary(cropRect);
        setMinZoom(minZoom);
        // Zoom is capped at 1.5 times the minimum, and each recompute resets the zoom to the
        // minimum.
        setMaxZoom(1.5f * minZoom);
        setZoom(minZoom);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (cropRect == null)
            return;

        Path path = new Path();

        borderPaint.setStrokeWidth(strokeWidth);
        Rect rect = new Rect();
        getDrawingRect(rect);

        RectF rectf = new RectF(cropRect);
        path.addRect(rectf, Path.Direction.CW);
        // setColor replaces the whole ARGB value, so this color resource decides the mask's
        // opacity rather than the value set in init.
        maskPaint.setColor(getResources().getColor(R.color.black_bt));

        // The clip is saved and restored so that the border, stroked on the rectangle's edge, is
        // drawn unclipped afterwards.
        canvas.save();
        if (supportsClipDifference(canvas)) {
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawRect(rect, maskPaint);
        } else {
            drawDimOverlay(canvas);
        }
        canvas.restore();
        canvas.drawPath(path, borderPaint);
    }

    /**
     * The left and right bands span only the crop height, so no band overlaps another and no area
     * is dimmed twice.
     */
    private void drawDimOverlay(Canvas canvas) {
        // Top
        canvas.drawRect(0, 0, canvas.getWidth(), cropRect.top, maskPaint);
        // Bottom
        canvas.drawRect(0, cropRect.bottom, canvas.getWidth(), canvas.getHeight(), maskPaint);
        // Left
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
        // Right
        canvas.drawRect(cropRect.right, cropRect.top, canvas.getWidth(), cropRect.bottom, maskPaint);
    }

    @SuppressLint("NewApi")
    private boolean supportsClipDifference(Canvas canvas) {
        // Clipping with DIFFERENCE is used only from API 19; older versions take the
        // four-rectangle path.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
