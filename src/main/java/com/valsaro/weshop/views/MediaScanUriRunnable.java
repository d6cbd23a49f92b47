/*
 * Runs on the save task's handler and passes the scanned Uri to its OnPictureSavedListener, read
 * at run time.
 */
package com.valsaro.weshop.views;

import android.net.Uri;

class MediaScanUriRunnable implements Runnable {
    final MediaScanCompletedListener listener;
    final Uri uri;

    MediaScanUriRunnable(MediaScanCompletedListener listener, Uri uri) {
        this.listener = listener;
        this.uri = uri;
    }

    @Override
    public void run() {
        listener.task.callback.onPictureSaved(uri);
    }
}
