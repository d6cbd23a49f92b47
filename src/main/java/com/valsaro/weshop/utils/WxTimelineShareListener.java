/*
 * Waits for an image load, then hands a prepared WeChat message to ShareUtils.shareToTecent with 1
 * as the last argument. The session listener passes 0 instead. The loaded bitmap is not used:
 * success passes this listener's own imageUrl. Failure passes null in its place, so the message is
 * still handed over. Start and cancel do nothing, so a cancelled load sends no message.
 */
package com.valsaro.weshop.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

class WxTimelineShareListener implements ImageLoadingListener {

    final ShareUtils shareUtils;
    final WXMediaMessage message;
    final String imageUrl;

    WxTimelineShareListener(ShareUtils wxShareUtils, WXMediaMessage message, String imageUrl){
        shareUtils = wxShareUtils;
        this.message = message;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        shareUtils.shareToTecent(message, null, 1);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        shareUtils.shareToTecent(message, imageUrl, 1);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
