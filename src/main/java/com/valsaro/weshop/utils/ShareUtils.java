/*
 * Sends share content to Weibo, Weixin chats or timeline, QQ or Qzone, or SMS, chosen by the
 * SHARE_ codes. The main share overload first adds a scheme to bare URLs and builds a ShareModel.
 * The Weibo branch passes that model to an authorization or posting activity; the other branches
 * use the raw arguments. Weixin messages get a thumbnail in shareToTecent, read from the image
 * loader's disk cache or from fallback pictures, and reach mWeixinApi.sendReq. A cached instance
 * is tied to the Activity that requested it, which it uses for startActivity and resources.
 */
package com.valsaro.weshop.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.valsaro.weshop.R;
import com.valsaro.weshop.cache.FileUtils;
import com.valsaro.weshop.module.common.ShareModel;
import com.valsaro.weshop.module.share.AccessToken;
import com.valsaro.weshop.module.share.TokenManager;
import com.valsaro.weshop.module.share.WeiboOAuthActivty;
import com.valsaro.weshop.module.share.WeiboPostActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class ShareUtils {
    /**
     * Codes passed as shareType; a code that matches no case only builds the ShareModel.
     */
    public static final int SHARE_WEIBO = 1001;
    public static final int SHARE_WEIXIN = 1002;
    public static final int SHARE_TIMELINE = 1003;
    public static final int SHARE_QZONE = 1004;
    public static final int SHARE_QQ_WEIBO = 1005;
    public static final int SHARE_QQ = 1006;
    public static final int SHARE_MESSAGE = 1007;

    Activity mContext;
    private final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Lowest Weixin API level accepted for timeline sharing, compared with getWXAppSupportAPI here
     * and in isWxShareEnable.
     */
    private final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private final String SCOPE = "upload_photo,add_share,add_topic,upload_pic,add_album,get_intimate_friends_weibo,match_nick_tips_weibo";
    private final String appid;

    private IWXAPI mWeixinApi;

    private ShareUtils(final Activity context) {
        mContext = context;
        appid = Consts.getWeixinAppId();
        // Each new instance creates and registers its own API object with the app id from Consts.
        mWeixinApi = WXAPIFactory.createWXAPI(mContext, appid, false);
        mWeixinApi.registerApp(appid);

    }

    private static ShareUtils mInstance;

    /**
     * One instance for the screen that shares: a share from another screen gets a new one, so its
     * startActivity and resource lookups go through the screen that is showing.
     */
    public static synchronized ShareUtils getShareUtilsInstance(final Activity mcontext) {
        if (mInstance == null || mInstance.mContext != mcontext) {
            mInstance = new ShareUtils(mcontext);
        }
        return mInstance;
    }

    /**
     * Uses the same test as the SHARE_TIMELINE branch, so true means a timeline share can proceed.
     */
    public boolean isWxShareEnable() {
        if (mWeixinApi == null || !mWeixinApi.isWXAppInstalled()
                || mWeixinApi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
            return false;
        }
        return true;
    }

    public void share(ShareModel shareModel) {
        // mShareString is passed as both the text and the Weixin title.
        share(shareModel.mShareType, shareModel.mShareString, shareModel.mShareUrl, shareModel.mShareImageUrl, shareModel.mShareString,
                shareModel.mShareTencent);
    }

    /**
     * 分享内容。
     *
     * @param shareType  分享类型（微博、微信、朋友圈、空间、qq、短信）
     * @param shareString 分享的文字说明内容 (注：如果结尾没有店铺标签，就会加上；如果结尾已有，则不加）
     * @param shareUrl   分享的链接（不以http或https开头时会补上http://）
     * @param imgUrl     分享的图片地址
     *
     */
    public void share(int shareType, String shareString, String shareUrl, String imgUrl) {
        share(shareType, shareString, shareUrl, imgUrl, null, null);
    }

    public void share(int shareType, String shareString, String shareUrl, String imgUrl,
                                   String wxshareTitle) {
        share(shareType, shareString, shareUrl, imgUrl, wxshareTitle, null);
    }

    public void share(int shareType, String shareString, String shareUrl, String imgUrl,
                      String wxshareTitle, Tencent qqTencent) {
        share(shareType, shareString, shareUrl, imgUrl, wxshareTitle, qqTencent, null);
    }

    public void share(int shareType, String shareString, String shareUrl, String imgUrl,
                      String wxshareTitle, Tencent qqTencent, Bitmap zoomBitmap) {

        if (shareUrl != null && !shareUrl.equals("") && !shareUrl.startsWith("http://")
                && !shareUrl.startsWith("https://")) {
            shareUrl = "http://" + shareUrl;
        }

        if (imgUrl != null && !imgUrl.equals("") && !imgUrl.startsWith("http://")
                && !imgUrl.startsWith("https://")) {
            imgUrl = "http://" + imgUrl;
        }
        ShareModel shareModel;
        // Without zoomBitmap the text gets the "@示例商城" tag unless it already ends with it; with
        // zoomBitmap it is wrapped in a sentence instead.
        if (zoomBitmap == null) {

            shareModel = new ShareModel(shareUrl, (shareString != null && shareString
                    .endsWith("@示例商城")) ? shareString : (shareString + "@示例商城"), imgUrl, qqTencent, shareType);
        } else {
            // shareString must be non-null on this path. A 200-character text becomes its first
            // 137 characters plus "...", 140 in all.
            if (shareString.length() > 140) {
                shareString = shareString.substring(0, 137) + "...";
            }
            shareModel = new ShareModel(shareUrl, "我在@示例商城 发现了" + shareString + "，快来看看吧", imgUrl, qqTencent,
                    shareType);
        }

        // Only the Weibo branch reads the tagged text in shareModel. Weixin, QQ and SMS use the
        // shareString argument as given.
        switch (shareType) {

            case SHARE_WEIBO:
                AccessToken bbAccessToken = TokenManager.revertAccessToken(mContext,
                        "YOUR_WEIBO_APP_KEY");
                // With no stored token, authorization starts and carries the model as an extra.
                if (bbAccessToken == null || bbAccessToken.accessToken == null) {
                    Intent intent = new Intent(mContext, WeiboOAuthActivty.class);
                    intent.putExtra("share_model", shareModel);
                    mContext.startActivity(intent);
                    return;
                }
                // expiresIn is compared with seconds since the epoch, so it is treated as an
                // absolute expiry time; expiresIn 1000 against a current 999 still counts as
                // valid.
                long parseTime = bbAccessToken.expiresIn;

                long systemTime = System.currentTimeMillis() / 1000;
                if (parseTime > systemTime) {// 还未过期
                    Intent i = new Intent(mContext, WeiboPostActivity.class);
                    i.putExtra("share_url", shareModel.mShareUrl);
                    i.putExtra("share_content", shareModel.mShareString);
                    i.putExtra("img_url", shareModel.mShareImageUrl);
                    mContext.startActivity(i);
                } else {// 已过期，则重新进行授权
                    AppUtils.showToast("授权已过期，请重新授权");
                    TokenManager.clearAccessToken(mContext, "YOUR_WEIBO_APP_KEY"); // 授权过期则清除保存的access_key等信息
                    Intent i = new Intent(mContext, WeiboOAuthActivty.class);
                    i.putExtra("share_model", shareModel);
                    mContext.startActivity(i);
                }
                break;

            case SHARE_WEIXIN:

                // Chat sharing checks only that the app is installed, not the API level.
                if (!mWeixinApi.isWXAppInstalled()) {
                    AppUtils.showToastRes(R.string.share_no_weixin);
                    return;
                }

                WXWebpageObject wxWebpageObject = new WXWebpageObject();
                wxWebpageObject.webpageUrl = shareUrl;
                WXMediaMessage msg_weixin = new WXMediaMessage(wxWebpageObject);

                // An empty title falls back to the share text, so at least one of the two must be
                // non-null here.
                if(TextUtils.isEmpty(wxshareTitle)){
                    wxshareTitle = shareString;
                }
                // A 60-character title becomes its first 50 characters plus "...".
                msg_weixin.title = wxshareTitle.length() > 50 ? wxshareTitle.substring(0, 50) + "..." : wxshareTitle;
                msg_weixin.description = shareString;

                if (TextUtils.isEmpty(imgUrl)) {
                    // With no image URL, shareToTecent gets null and uses a fallback thumbnail.
                    shareToTecent(msg_weixin, null, SendMessageToWX.Req.WXSceneSession);
                    return;
                }
                // The load (with no view that could be collected first) only puts the image in the
                // loader's disk cache. The listener then sends the message, and shareToTecent
                // reads the thumbnail from that cache.
                ImageLoader.getInstance().loadImage(imgUrl, new WxSessionShareListener(this, msg_weixin, imgUrl));
                break;
            case SHARE_TIMELINE:
                /**
                 * 朋友圈分享要求微信支持的API版本不低于TIMELINE_SUPPORTED_VERSION，所以额外判断一下
                 * */
                if (mWeixinApi.isWXAppInstalled() && mWeixinApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
                    WXWebpageObject wxTimeLineWebpageObject = new WXWebpageObject();
                    wxTimeLineWebpageObject.webpageUrl = shareUrl;

                    WXMediaMessage msg_timeLine = new WXMediaMessage(wxTimeLineWebpageObject);
                    if (TextUtils.isEmpty(wxshareTitle)) {
                        wxshareTitle = shareString;
                    }
                    msg_timeLine.title = wxshareTitle.length() > 50 ? wxshareTitle.substring(0, 50) + "..." : wxshareTitle;
                    msg_timeLine.description = shareString;

                    if (TextUtils.isEmpty(imgUrl)) {
                        shareToTecent(msg_timeLine, null, SendMessageToWX.Req.WXSceneTimeline);
                        return;
                    }
                    ImageLoader.getInstance().loadImage(imgUrl, new WxTimelineShareListener(this, msg_timeLine, imgUrl));
                } else if (mWeixinApi.isWXAppInstalled()) {
                    AppUtils.showToastRes(R.string.share_wx_version_lower);
                } else {
                    AppUtils.showToastRes(R.string.share_no_weixin);
                }
                break;
            case SHARE_QZONE:
            case SHARE_QQ:
                // These branches get the raw text and title, without the tag added to the model.
                shareToQzoneOrQQ(shareType, shareString, shareUrl, imgUrl, wxshareTitle, qqTencent);
                break;

            case SHARE_MESSAGE:
                // Body is "title text url" with single spaces; the title and its space are left
                // out when the title is empty.
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(wxshareTitle)) {
                    sb.append(wxshareTitle).append(" ");
                }
                sb.append(shareString).append(" ").append(shareUrl);
                try {
                    // smsto: with no number opens a compose screen where the user picks the
                    // recipient.
                    Uri uri = Uri.parse("smsto:");
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra("sms_body", sb.toString());
                    mContext.startActivity(it);
                } catch (Exception e) {
                    AppUtils.showToastRes(R.string.share_cannot_message);
                }
                break;

            default:
                break;

        }

    }

    private void shareToQzoneOrQQ(int shareType, String shareString, String shareUrl, String imgUrl,
                                  String wxshareTitle, Tencent qqTencent) {
        // The list holds one entry even when imgUrl is null.
        ArrayList<String> imgUrlArray = new ArrayList<String>();
        imgUrlArray.add(imgUrl);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("targetUrl", shareUrl);
        params.putString("title", wxshareTitle);
        if (TextUtils.isEmpty(shareString)) {
            params.putString("summary", mContext.getString(R.string.share_summary_qzone));
        } else {
            params.putString("summary", shareString);
        }
        // Qzone gets imageUrl as a list, QQ as a single string under the same key.
        if (shareType == SHARE_QZONE) {
             params.putStringArrayList("imageUrl", imgUrlArray);
        } else {
            params.putString("imageUrl", imgUrl);
        }
        if (shareType == SHARE_QZONE) {
            // Each share runs in a new thread, so this method returns before the share call is
            // made.
            Thread qZoneShareThread = new Thread(new QzoneShareTask(this, qqTencent, params));
            qZoneShareThread.start();
        } else if (shareType == SHARE_QQ) {
            Thread qQShareThread = new Thread(new QQShareTask(this, qqTencent, params));
            qQShareThread.start();
        }

    }

    /**
     * Package-private so the image listeners can call it once the image is cached. The thumbnail
     * comes from the cached image for imgUrl, scaled by zoomImage, when that file exists and
     * decodes.
     */
    final void shareToTecent(WXMediaMessage msg, String imgUrl, int eventType) {

        File file = null;
        if (!TextUtils.isEmpty(imgUrl)) {
            try {
                // An IllegalStateException from the loader is ignored, which leaves file null and
                // sends control to the fallbacks.
                file = ImageLoader.getInstance().getDiskCache().get(imgUrl);
            } catch (IllegalStateException e) {

            }
        }
        if (file != null && file.exists()) {
            Bitmap bmp = zoomImage(file);
            if (bmp != null) {
                msg.thumbData = bmpToByteArray(bmp, true);
            }
        }
        // Fallback order: the shared picture under DOWNLOAD_PATH when that file exists, otherwise
        // the bundled R.drawable.app_share_pic.
        if (msg.thumbData == null) {
            if ((new File(Consts.DOWNLOAD_PATH
                    + FileUtils
                    .getFileName("http://static.example/image/app_share_pic.png")))
                    .exists()) {
                msg.thumbData = bmpToByteArray(BitmapFactory.decodeFile(Consts.DOWNLOAD_PATH
                        + FileUtils
                        .getFileName("http://static.example/image/app_share_pic.png")), true);
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.app_share_pic);
                msg.thumbData = bmpToByteArray(thumb, true);
            }

        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = eventType;
        mWeixinApi.sendReq(req);
    }

    /**
     * Encodes as JPEG at quality 60. With needRecycle set, the bitmap is recycled after encoding,
     * so the caller must not use it again.
     */
    public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 60, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Samples down toward 100 pixels per side. A 640x480 image gives heightRatio round(4.8)=5 and
     * widthRatio round(6.4)=6, so it is decoded with a sample size of 5.
     */
    public Bitmap zoomImage(File f) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
        int ratio = 1; // 默认为1表示不缩放
        if (opts.outHeight > 100 || opts.outWidth > 100) {
            // 缩放比，取高、宽缩放比中较小的一个
            int heightRatio = Math.round((float) opts.outHeight / (float) 100);
            int widthRatio = Math.round((float) opts.outWidth / (float) 100);
            ratio = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = ratio;
        return BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
    }

    public void c2cShareWeixin(Bitmap bm) {

        if (!mWeixinApi.isWXAppInstalled()) {
            AppUtils.showToastRes(R.string.share_no_weixin);
            return;
        }

        WXImageObject imageObj = new WXImageObject();
        // bm is not recycled here because createBitmapThumbnail reads it next and the caller still
        // owns it.
        imageObj.imageData = bmpToByteArray(bm, false);
        WXMediaMessage msg = new WXMediaMessage(imageObj);
        Bitmap thumbBMP = createBitmapThumbnail(bm);
        // The thumbnail is created only for this message, so it is recycled once encoded.
        msg.thumbData = bmpToByteArray(thumbBMP, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWeixinApi.sendReq(req);
    }

    /**
     * Same as c2cShareWeixin but for the timeline; like the chat path, it checks only
     * installation, not TIMELINE_SUPPORTED_VERSION.
     */
    public void c2cShareWeixinTL(Bitmap bm) {
        if (!mWeixinApi.isWXAppInstalled()) {
            AppUtils.showToastRes(R.string.share_no_weixin);
            return;
        }
        WXImageObject imageObj = new WXImageObject();
        imageObj.imageData = bmpToByteArray(bm, false);
        WXMediaMessage msg = new WXMediaMessage(imageObj);
        Bitmap thumbBMP = createBitmapThumbnail(bm);
        msg.thumbData = bmpToByteArray(thumbBMP, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        mWeixinApi.sendReq(req);
    }

    /**
     * Scales to 99x198 whatever the source shape: a 1080x1920 bitmap gets factors 99/1080 and
     * 198/1920. Filtering is on.
     */
    public Bitmap createBitmapThumbnail(Bitmap bitMap) {
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) 99 / width);
        float scaleHeight = ((float) 198 / height);
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);
    }
}
