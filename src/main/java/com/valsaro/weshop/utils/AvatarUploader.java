/*
 * Turns a picture, given as a file path or as a content Uri, into a smaller JPEG and starts its
 * upload. uploadImage decodes the picture twice: the first pass reads only its size, and the
 * second decodes it with the sample size from calculateInSampleSize. It then writes the result
 * through saveBitmap to one fixed file, shows the loading dialog, and hands the file path and
 * pixel size to a new UpyunUploadTask. A missing source, an undecodable image or a failed save
 * each end the call early with a callback report and a toast. The task receives this uploader, so
 * it can reach the uploadTask, loadingDialog and callback fields.
 */
package com.valsaro.weshop.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.valsaro.weshop.R;
import com.valsaro.weshop.views.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downsamples an image, saves it as IMAGE_SAVE_PATH + "avatar.jpg" and uploads that file in an
 * UpyunUploadTask behind a loading dialog. Every failure goes to the callback and a toast.
 */
public class AvatarUploader {
    protected UpyunUploadTask uploadTask;
    protected LoadingDialog loadingDialog;
    protected Context context;
    /**
     * Reports go to an UploadToastListener until setCallback installs another callback.
     */
    UploadCallback callback = new UploadToastListener(this);

    public AvatarUploader(Context context) {
        this.context = context;
    }

    /**
     * A null argument is ignored, so a callback is always set.
     */
    public void setCallback(UploadCallback cb) {
        if (cb != null)
            callback = cb;
    }

    public void uploadAvatar(String path, boolean isUri) {
        // Avatars take the general image path with the fixed store type "bbavatar".
        uploadImage("bbavatar", path, isUri);
    }

    public void uploadImage(String fileStoreType, String path, boolean isUri) {
        Bitmap compressedAvatar = null;

        try {
            //获取压缩后的bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, no pixels are allocated and only outWidth and outHeight
            // are filled.
            options.inJustDecodeBounds = true;
            if (isUri) {
                // The Uri is opened again for the second pass because this stream has already been
                // read.
                BitmapFactory.decodeStream(context.getContentResolver().openInputStream(Uri.parse(path)), null, options);
            } else {

                BitmapFactory.decodeFile(path, options);
            }
            // Bounds of 480 by 800 are the target. A 1080x1920 photo gives round(1920/800)=2 and
            // round(1080/480)=2, so it is decoded at half size.
            options.inSampleSize = calculateInSampleSize(options, 480, 800);
            options.inJustDecodeBounds = false;
            if (isUri) {
                compressedAvatar = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(Uri.parse(path)), null, options);
            } else {
                compressedAvatar = BitmapFactory.decodeFile(path, options);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.onUploadFailed("读取图片失败");
            AppUtils.showToast("读取图片失败");
            return;
        }
        // 无法解码（文件不存在或不是图片）时同样按读取失败处理
        if (compressedAvatar == null) {
            callback.onUploadFailed("读取图片失败");
            AppUtils.showToast("读取图片失败");
            return;
        }

        //保存bitmap到device
        boolean success = saveBitmap(compressedAvatar, Consts.IMAGE_SAVE_PATH + "avatar.jpg");
        if (!success) {
            callback.onUploadFailed("保存图片失败");
            AppUtils.showToast("保存图片失败");
            return;
        }

        showLoading("正在上传中...");
        // Only the newest task is kept: one still running is cancelled before the field is
        // replaced.
        if (uploadTask != null)
            uploadTask.cancel(true);
        uploadTask = new UpyunUploadTask(this, fileStoreType, compressedAvatar.getWidth(), compressedAvatar.getHeight(),
                ".jpg", Consts.IMAGE_SAVE_PATH + "avatar.jpg");
        // The bitmap can be recycled here because the task was given only its width, its height
        // and the saved file path.
        compressedAvatar.recycle();
        uploadTask.execute();
    }

    //图片二次采样
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // When the bounds pass failed, outWidth and outHeight are -1, so this test fails and 1 is
        // returned; the null check in uploadImage then handles the second decode.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // The smaller ratio is used. For 600x2000 against 480x800, heightRatio=round(2.5)=3
            // and widthRatio=round(1.25)=1, so 1 is returned.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    // Save bitmap locally with compress format as JPEG
    private static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmapWithFormat(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    // Save bitmap locally
    private static boolean saveBitmapWithFormat(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        // A bare file name has no parent directory to create. Otherwise any missing directories
        // are made before the stream opens.
        if (path.contains(File.separator)) {
            File fileDir = new File(path.substring(0, path.lastIndexOf(File.separator)));
            if (fileDir.exists() == false) {
                fileDir.mkdirs();
            }
        }
        boolean success = false;
        try {
            FileOutputStream outputStream = new FileOutputStream(path);
            if (outputStream != null) {
                // Quality 80. success becomes true only after flush and close finish without an
                // exception.
                bitmap.compress(format, 80, outputStream);
                outputStream.flush();
                outputStream.close();
                success = true;
            }
        } catch (FileNotFoundException e) {
            BeiBeiLog.e("AvatarUploader", e);
        } catch (IOException e) {
            BeiBeiLog.e("AvatarUploader", e);
        }
        return success;
    }

    protected void showLoading(String message) {
        // Any dialog still showing is dismissed first, so only one is referenced.
        dismissLoading();
        loadingDialog = new LoadingDialog(context, R.style.LoadingDialogTheme, message);
        // The dialog cannot be cancelled by the user; it stays until dismissLoading is called.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    protected void dismissLoading() {
        // The reference is cleared only when the dialog was still showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
