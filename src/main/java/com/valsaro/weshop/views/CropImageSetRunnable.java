/*
 * Carries a bitmap to CropImageView.setImage so that the call can be queued and made later.
 */
package com.valsaro.weshop.views;

import android.graphics.Bitmap;

class CropImageSetRunnable implements Runnable {
    final CropImageView cropView;
    final Bitmap bitmap;

    CropImageSetRunnable(CropImageView cropView, Bitmap bitmap) {
        this.cropView = cropView;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        cropView.setImage(bitmap);
    }
}
