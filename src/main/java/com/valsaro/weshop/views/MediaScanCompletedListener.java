/*
 * Posts the scanned file's Uri to the save task's handler, so the picture-saved callback runs on
 * that handler's thread; nothing is posted when no callback is set.
 */
package com.valsaro.weshop.views;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    final GpuImageSaveTask task;

    MediaScanCompletedListener(GpuImageSaveTask task) {
        this.task = task;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (task.callback != null) {
            task.handler.post(new MediaScanUriRunnable(this, uri));
        }
    }

}
