/*
 * Receives the uploaded file's name and URI on success, or a message on failure.
 */
package com.valsaro.weshop.utils;

/**
 * 上传状态变化监听器
 */
public interface UploadListener {
    public void onUploadSuccess(String filename, String uri);

    public void onUploadFailed(String msg);
}
