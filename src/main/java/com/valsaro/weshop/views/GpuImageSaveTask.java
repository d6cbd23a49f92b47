/*
 * Captures a MyGPUImageView image on a background thread, writes it as a JPEG under the public
 * Pictures directory and asks the media scanner to index the file. The handler is created in the
 * constructor, so it is bound to the constructing thread's looper. MediaScanCompletedListener uses
 * that handler to deliver the saved-picture callback.
 */
package com.valsaro.weshop.views;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

class GpuImageSaveTask extends AsyncTask<Void, Void, Void> {
    final MyGPUImageView view;
    private String folderName;
    private String fileName;
    GPUImageView.OnPictureSavedListener callback;// 截图完成回调
    Handler handler;

    public GpuImageSaveTask(MyGPUImageView view, String folderName, String fileName, GPUImageView.OnPictureSavedListener callback) {
        this.view = view;
        this.folderName = folderName;
        this.fileName = fileName;
        this.callback = callback;
        // The task must be constructed on a thread with a Looper, since new Handler() binds to the
        // current thread's looper.
        handler = new Handler();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return saveScreenshot(params);
    }

    /**
     * Capture and write failures are printed or absorbed here, so the task finishes with null
     * either way, and the callback fires only after a scan completes.
     */
    protected Void saveScreenshot(Void... params) {
        try {
            Bitmap b = view.capture();
            saveBitmap(folderName, fileName, b);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // In case of out of memory, we try GC
            System.gc();
        }
        return null;
    }

    /**
     * Save bitmap
     *
     * @param folderName
     * @param bitmap
     */
    private void saveBitmap(String folderName, String fileName, Bitmap bitmap) {
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // folderName is a path relative to Pictures; e.g. 'shop' and 'a.jpg' give
        // Pictures/shop/a.jpg.
        File file = new File(picturesDir, folderName + "/" + fileName);
        try {
            // The result of mkdirs is not checked; if the folder is missing, the error surfaces as
            // the FileOutputStream exception caught below.
            file.getParentFile().mkdirs();

            FileOutputStream out = new FileOutputStream(file);

            // Quality 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            String[] path = { file.toString() };
            // Scanning is asynchronous; its completion arrives in MediaScanCompletedListener,
            // which posts the callback through this task's handler.
            MediaScannerConnection.scanFile(view.getContext(), path, null, new MediaScanCompletedListener(this));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
