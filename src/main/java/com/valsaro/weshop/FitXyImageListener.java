/*
 * Sets FIT_XY on the target view at each image loader callback, start, failure, completion and
 * cancel, so the placeholder, the error image and the loaded bitmap all stretch to fill the view.
 */
package com.valsaro.weshop;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 
 * @Description 图片加载设置fitXY
 */
final class FitXyImageListener implements ImageLoadingListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // A null view is skipped, but any other view must be an ImageView or the cast throws
        // ClassCastException.
        if (view != null) {
            ((ImageView) view).setScaleType(ScaleType.FIT_XY);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (view != null) {
            ((ImageView) view).setScaleType(ScaleType.FIT_XY);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (view != null) {
            ((ImageView) view).setScaleType(ScaleType.FIT_XY);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        if (view != null) {
            ((ImageView) view).setScaleType(ScaleType.FIT_XY);
        }
    }
};
