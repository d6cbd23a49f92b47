/*
 * Extends ImageView so that a drawable whose bitmap is missing or recycled is dropped before each
 * draw. It can also stroke a light gray border around the drawn area when the borderVisible
 * attribute is set. A per-view cache of soft references maps resource ids to decoded bitmaps for
 * default images.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valsaro.weshop.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 自定义图片view 每次重绘时重置
 * 
 */
public class CustomImageView extends ImageView {
    final private int defaultImageRes = 0;
    /**
     * Keys are resource ids as strings; soft references let the collector free bitmaps under
     * memory pressure, after which they are decoded again.
     */
    private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

    private Context appContext;

    private boolean showBorder;
    private float borderWidth = 0;

    public CustomImageView(Context context) {
        super(context);
        initContext(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView);
        showBorder = a.getBoolean(R.styleable.CustomImageView_borderVisible, false);
        // The border width defaults to 1 px when the attribute is not set; the one-argument
        // constructor leaves the border off.
        borderWidth = a.getDimension(R.styleable.CustomImageView_borderWidth, 1);
        a.recycle();
        initContext(context);
    }

    private void initContext(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = this.getDrawable();
        if (d != null && d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            // Drawing a recycled bitmap throws, so such a drawable is cleared and the view draws
            // without an image instead.
            if (bd.getBitmap() == null || bd.getBitmap().isRecycled()) {

                this.setImageDrawable(null);
            }
        }

        try {
            super.onDraw(canvas);
        } catch (RuntimeException ex) {
        }
        if (showBorder) {
            // The stroke outlines the clip bounds and is centered on their edges, so about half of
            // borderWidth falls outside them.
            Rect r = canvas.getClipBounds();
            Paint pt = new Paint();
            pt.setColor(Color.parseColor("#F0F0F0"));
            pt.setStyle(Paint.Style.STROKE);
            pt.setStrokeWidth(borderWidth);
            canvas.drawRect(r, pt);
        }
    }

    private void setDefaultImage(int defaultImageRes) {
        if (defaultImageRes != 0) {
            setImageBitmap(loadCachedBitmap(appContext, defaultImageRes));
        }
    }

    private Bitmap loadCachedBitmap(Context context, int imgRes) {
        SoftReference<Bitmap> reference = bitmapCache.get(String.valueOf(imgRes));
        // Decodes the bitmap again when the entry is missing, cleared or recycled, then stores the
        // new reference under the same key.
        if (reference == null || reference.get() == null || reference.get().isRecycled()) {
            reference = new SoftReference<Bitmap>(BitmapFactory.decodeResource(context.getResources(), imgRes));
            bitmapCache.put(String.valueOf(imgRes), reference);
        }
        return reference.get();
    }
}
