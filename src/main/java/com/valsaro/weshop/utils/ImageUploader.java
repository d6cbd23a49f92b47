/*
 * Turns a local image, given as a file path or content URI, into an upload. compressAndUpload
 * decodes the image downsampled, re-encodes it as JPEG at one fixed path and uploads that copy,
 * while the bbc2c and bbim methods upload the original file with its measured size. Each entry
 * point cancels the previous task before starting the next one through executeTask. Read, decode
 * and save failures go to the callback and a toast here, and upload results come later from the
 * task through the same callback.
 */
package com.valsaro.weshop.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取本地图片并上传至又拍云，开始新任务前会取消上一个任务
 */
@SuppressWarnings("unchecked")
public class ImageUploader {

    /**
     * Starts as the toast-only listener; the constructor and setCallback ignore null, so this is
     * never null.
     */
    private UploadListener callback = new DefaultUploadListener(this);

    protected Context context;
    protected UpyunUploadTask2 currentTask;

    public ImageUploader(Context context) {
        this.context = context;
    }

    public ImageUploader(Context context, UploadListener callback) {
        this.context = context;
        if (callback != null) {
            this.callback = callback;
        }
    }

    public void setCallback(UploadListener callback) {
        if (callback != null) {
            this.callback = callback;
        }
    }

    /**
     * 以 trade 业务类型压缩并上传图片
     *
     * @param source 文件路径，或 uri 为 true 时的 content uri
     * @param uri    source 是否为 uri
     */
    public void uploadImage(String source, boolean uri) {
        compressAndUpload("trade", source, uri);
    }

    public void uploadBbc2cImage(String filepath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: fills outWidth and outHeight without allocating pixels, and the file
        // itself is uploaded unchanged.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        options.inJustDecodeBounds = false;

        // This task is built without a Context, so no loading dialog is shown.
        if (currentTask != null) currentTask.cancel(true);
        currentTask = new UpyunUploadTask2("bbc2c", options.outWidth, options.outHeight, ".jpg", filepath, callback);
        executeTask(currentTask);

    }

    public void uploadBbimImage(String filepath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        options.inJustDecodeBounds = false;

        if (currentTask != null) currentTask.cancel(true);
        currentTask = new UpyunUploadTask2("bbim", options.outWidth, options.outHeight, ".jpg", filepath, callback);
        executeTask(currentTask);

    }

    public void compressAndUpload(String bizType, String source, boolean uri) {
        Bitmap bm;

        try {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Pass one reads only the bounds. Pass two decodes with the inSampleSize that AppUtils
        // picks for a 480x800 target; for example, a sample size of 2 turns a 1920x1080 image into
        // 960x540.
        options.inJustDecodeBounds = true;
        if (uri) {
                InputStream imageFileInputStream = context.getContentResolver()
                        .openInputStream(Uri.parse(source));
                BitmapFactory.decodeStream(imageFileInputStream, null, options);
        } else {
            BitmapFactory.decodeFile(source, options);
        }

            options.inSampleSize = AppUtils.calculateInSampleSize(options, 480, 800);
            options.inJustDecodeBounds = false;
            if (uri) {
                // Opened again because the bounds pass has already consumed the first stream.
                InputStream imageFileInputStream = context.getContentResolver().openInputStream(Uri.parse(source));
                bm = BitmapFactory.decodeStream(imageFileInputStream, null, options);
            } else {
                bm = BitmapFactory.decodeFile(source, options);
            }

        } catch (FileNotFoundException e) {
            // Raised only by openInputStream; an unreadable file path instead makes decodeFile
            // return null, which is handled below.
            e.printStackTrace();
            callback.onUploadFailed("读取图片失败");
            AppUtils.showToast("读取图片失败");
            return;
        }

        if (bm == null) {
            callback.onUploadFailed("读取图片失败");
            AppUtils.showToast("读取图片失败");
            return;
        }

        // Every call writes the same file, overwriting the previous image.
        boolean result = saveBitmap(bm, Consts.IMAGE_DIR + "upload.jpg");
        if (!result) {
            callback.onUploadFailed("保存图片失败");
            AppUtils.showToast("保存图片失败");
            return;
        }

        if (currentTask != null) {
            currentTask.cancel(true);
        }

        // Reports the downsampled size; this constructor shows the loading dialog at once.
        currentTask = new UpyunUploadTask2(context, bizType, bm.getWidth(), bm.getHeight(), ".jpg", Consts.IMAGE_DIR + "upload.jpg", callback);
        // The JPEG is written and the size has been read, so the pixels are no longer needed.
        bm.recycle();
        executeTask(currentTask);

    }

    /**
     * API 12 及以下直接 execute，更高版本在线程池中并行执行
     */
    public static void executeTask(AsyncTask asyncTask) {
        // The pool executor is named explicitly because plain execute() runs tasks one at a time
        // on later platform versions.
        if (android.os.Build.VERSION.SDK_INT <= 12) {
            asyncTask.execute();
        } else {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Cancelling keeps the task's result from reaching the callback, and the task's onCancelled
     * closes its dialog.
     */
    public void release() {
        if (currentTask != null) {
            currentTask.cancel(true);
        }
        context = null;
    }

    private static boolean saveBitmap(Bitmap bm, String file_path) {
        return saveBitmap(bm, file_path, Bitmap.CompressFormat.JPEG);
    }

    private static boolean saveBitmap(Bitmap bm, String file_path, Bitmap.CompressFormat format) {
        if (file_path.contains(File.separator)) {
            File file = new File(file_path.substring(0, file_path.lastIndexOf(File.separator)));
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        boolean ret = true;
        FileOutputStream fos;

        try {
            fos = new FileOutputStream(file_path);
            bm.compress(format, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            BeiBeiLog.e("uploader", e);
            ret = false;
        } catch (IOException e) {
            BeiBeiLog.e("uploader", e);
            ret = false;
        }

        return ret;
    }
}
