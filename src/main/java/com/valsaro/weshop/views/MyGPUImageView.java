/*
 * GPUImageView whose saveToPictures hands the save to a GpuImageSaveTask instead of the inherited
 * implementation.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * 重写保存图片以改成异步保存
 */
public class MyGPUImageView extends GPUImageView {
	public MyGPUImageView(Context context) {
		super(context);
	}

	public MyGPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void saveToPictures(String folderName, String fileName, GPUImageView.OnPictureSavedListener listener) {
		// The thread pool executor lets saves run in parallel instead of queuing on AsyncTask's
		// serial default executor.
		new GpuImageSaveTask(this, folderName, fileName, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
