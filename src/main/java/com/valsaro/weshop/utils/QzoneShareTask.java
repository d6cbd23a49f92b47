/*
 * Runnable that starts a Qzone share with the given Bundle, using the ShareUtils context. It
 * passes itself to a QzoneShareListener so the result can reach that context.
 */
package com.valsaro.weshop.utils;

import android.os.Bundle;

import com.tencent.tauth.Tencent;

class QzoneShareTask implements Runnable {

    final ShareUtils shareUtils;
    final Tencent tencent;
    final Bundle params;

    QzoneShareTask(ShareUtils qqShareUtils, Tencent tencent, Bundle params){
        shareUtils = qqShareUtils;
        this.tencent = tencent;
        this.params = params;
    }

    @Override
    public void run() {
        tencent.shareToQzone(shareUtils.mContext, params, new QzoneShareListener(this));
    }
}
