/*
 * Image-loader displayer that shrinks bitmaps larger than 2048 pixels on a side before setting
 * them, and catches out-of-memory errors while scaling or setting.
 */
package com.valsaro.weshop.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Scales the bitmap down so that neither width nor height exceeds 2048 pixels.<br/>
 */
public class ScaledBitmapDisplayer implements BitmapDisplayer {
    private static final String TAG = ScaledBitmapDisplayer.class.getName();
    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (height > 2048 || width > 2048) {
                float scaleW = (float) width / 2048;
                float scaleH = (float) height / 2048;
                // The larger ratio keeps the aspect and fits both sides: 4096x1024 gives ratios
                // 2.0 and 0.5, so the result is 2048x512.
                float scale = Math.max(scaleW, scaleH);
                int scaledW = (int) (width / scale);
                int scaledH = (int) (height / scale);
                try {
                    bitmap = Bitmap.createScaledBitmap(bitmap, scaledW, scaledH, true);
                } catch (OutOfMemoryError e) {
                    // If scaling runs out of memory, the original bitmap is displayed unchanged.
                    e.printStackTrace();
                }
            }
        }
        try {
            imageAware.setImageBitmap(bitmap);
        } catch (java.lang.OutOfMemoryError eoom) {
            // When setting the image runs out of memory, the image is not shown; a collection is
            // requested and the loader's memory cache is emptied.
            BeiBeiLog.d("oom", "oom");
            Runtime.getRuntime().gc();
            ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
