/*
 * Handles the choice in the image source dialog: item 0 launches the camera, writing to upload.jpg
 * in the image directory, and item 1 opens the gallery picker for images. Both start an activity
 * for a result, with a request code built from the holder's ownerId, a source number (1 for the
 * camera, 2 for the gallery) and the slot's requestCode.
 */
package com.valsaro.weshop.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.valsaro.weshop.utils.Consts;
import com.valsaro.weshop.views.UploadImageView.UploadImageViewHolder;

import java.io.File;

class UploadImageViewDialogListener implements DialogInterface.OnClickListener {
    final UploadImageViewHolder holder;
    final Activity activity;
    final int requestCode;

    UploadImageViewDialogListener(UploadImageViewHolder holder, Activity activity, int requestCode) {
        this.holder = holder;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // Any other item index does nothing.
        switch (item) {
            case 0:
                // 相机
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 存储照片文件
                new File(Consts.IMAGE_DIR).mkdirs();
                // The camera writes to this fixed file, so each capture overwrites the previous
                // one.
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Consts.IMAGE_DIR, "upload.jpg")));
                activity.startActivityForResult(intentFromCapture,
                        UploadImageViewHolder.buildRequestCode(holder.ownerId, 1, requestCode));
                break;
            case 1:
                // 相册
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                // Limits the picker to external-storage images of any image MIME type.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent,
                        UploadImageViewHolder.buildRequestCode(holder.ownerId, 2, requestCode));
                break;
        }
    }

}
