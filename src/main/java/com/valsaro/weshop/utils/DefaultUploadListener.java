/*
 * Fallback upload listener that reports results only as toasts: a fixed success message, or the
 * failure message it is given.
 */
package com.valsaro.weshop.utils;

class DefaultUploadListener implements UploadListener {
    final ImageUploader owner;

    DefaultUploadListener(ImageUploader owner) {
        this.owner = owner;
    }

    @Override
    public void onUploadSuccess(String filename, String uri) {
        AppUtils.showToast("上传图片成功");
    }

    @Override
    public void onUploadFailed(String message) {
        AppUtils.showToast(message);
    }
}
