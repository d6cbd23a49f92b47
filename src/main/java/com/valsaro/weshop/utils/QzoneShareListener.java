/*
 * Receives the outcome of a Qzone share started by QzoneShareTask. Only completion is acted on, by
 * broadcasting the same share-success intent as QQ through the ShareUtils context.
 */
package com.valsaro.weshop.utils;

import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class QzoneShareListener implements  IUiListener {

    final QzoneShareTask task;

    QzoneShareListener(QzoneShareTask qqShareTask){
        task = qqShareTask;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(UiError e) {
    }

    @Override
    public void onComplete(Object o) {
        Intent intent = new Intent("com.valsaro.beibei.share.success");
        task.shareUtils.mContext.sendBroadcast(intent);
    }

}
