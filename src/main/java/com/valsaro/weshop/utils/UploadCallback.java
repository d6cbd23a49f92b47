/*
 * Upload result callback: file name and URL on success, error text otherwise.
 */
package com.valsaro.weshop.utils;

public interface  UploadCallback {
	public void onUploadSuccess(String fileName, String url);
	public void onUploadFailed(String error);
}
