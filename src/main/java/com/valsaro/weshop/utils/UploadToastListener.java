/*
 * UploadCallback that reports by toast: a fixed success text, or the error text passed in.
 */
package com.valsaro.weshop.utils;

class UploadToastListener implements UploadCallback {
	final AvatarUploader owner;

	UploadToastListener(AvatarUploader owner) {
		this.owner = owner;
	}

	@Override
	public void onUploadSuccess(String fileId, String url) {
		AppUtils.showToast("上传图片成功");
	}

	@Override
	public void onUploadFailed(String error) {
		AppUtils.showToast(error);
	}
}
